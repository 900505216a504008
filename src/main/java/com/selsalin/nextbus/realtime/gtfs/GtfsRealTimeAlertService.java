/*
 * Fetches and parses the binary GTFS-realtime feed on every call, scans its entities for an alert
 * naming the route's feed id, and converts the first match into a ServiceAlert. Cause and effect
 * map by enum name, severity by a fixed table, and descriptions by language.
 */
package com.selsalin.nextbus.realtime.gtfs;

import com.google.transit.realtime.GtfsRealtime;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.ServiceAlert;
import com.selsalin.nextbus.realtime.IBusAlertService;
import com.selsalin.nextbus.realtime.ServiceProviderConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Reads a GTFS-realtime alert feed from the alert endpoint of the route's agent.
 */
public class GtfsRealTimeAlertService implements IBusAlertService {

    private final Map<String, ServiceProviderConfig> configs;

    /**
     * configs: agent id -> provider config, as the factory loaded them (null when none loaded).
     */
    public GtfsRealTimeAlertService(Map<String, ServiceProviderConfig> configs) {
        this.configs = configs;
    }

    @Override
    public ServiceAlert getAlert(Route route) throws IOException {
        // Keys are agent ids as strings, e.g. agent 3 looks up "3"; a missing map, config or
        // endpoint means no alert.
        ServiceProviderConfig config = configs == null ? null : configs.get(String.valueOf(route.getAgentId()));
        if (config == null || config.getAlertEndPoint() == null) {
            return null;
        }
        GtfsRealtime.FeedMessage feedMessage;
        // The stream is closed after parsing; an I/O failure or a protobuf parse failure
        // propagates as IOException.
        try (InputStream in = new URL(config.getAlertEndPoint()).openStream()) {
            feedMessage = GtfsRealtime.FeedMessage.parseFrom(in);
        }
        // Entities are scanned in feed order and the first whose alert names the route wins; an
        // entity without an alert yields protobuf's empty default, which names no route.
        for (GtfsRealtime.FeedEntity entity : feedMessage.getEntityList()) {
            for (GtfsRealtime.EntitySelector informed : entity.getAlert().getInformedEntityList()) {
                // Compares the feed route id, not the database key.
                if (route.getRouteId().equals(informed.getRouteId())) {
                    return toServiceAlert(route, entity.getAlert());
                }
            }
        }
        return null;
    }

    private ServiceAlert toServiceAlert(Route route, GtfsRealtime.Alert alert) {
        ServiceAlert serviceAlert = new ServiceAlert();
        serviceAlert.setRouteId(route.getRouteId());
        // Cause names are looked up directly in ServiceAlert.Cause.
        serviceAlert.setCause(ServiceAlert.Cause.valueOf(alert.getCause().name()));
        try {
            serviceAlert.setEffect(ServiceAlert.Effect.valueOf(alert.getEffect().name()));
        } catch (IllegalArgumentException e) {
            // NO_EFFECT and ACCESSIBILITY_ISSUE have no ServiceAlert counterpart
            serviceAlert.setEffect(ServiceAlert.Effect.OTHER_EFFECT);
        }
        // UNKNOWN_SEVERITY matches no case and leaves the severity unset.
        switch (alert.getSeverityLevel()) {
            case INFO:
                serviceAlert.setSeverity(ServiceAlert.Severity.INFO);
                break;
            case WARNING:
                serviceAlert.setSeverity(ServiceAlert.Severity.WARN);
                break;
            case SEVERE:
                serviceAlert.setSeverity(ServiceAlert.Severity.ALERT);
                break;
        }
        // Each description translation is passed with its language tag; the header text is not
        // read.
        for (GtfsRealtime.TranslatedString.Translation translation : alert.getDescriptionText().getTranslationList()) {
            serviceAlert.setMessage(translation.getLanguage(), translation.getText());
        }
        return serviceAlert;
    }
}
