/*
 * Runs each realtime service, as the factory builds it, against the local feed server. A static
 * server is started once for the class, and an https handler factory reroutes the NextBus
 * service's fixed https address to that server's /nextbus/ path. The route helper's agent id is
 * what the factory chooses by: 3 gives GTFS, 4 NextBus and 9 nothing, and the tests use 1, 2 and 5
 * for TransitView, TrainView and SIRI. Vehicle results are checked by the stop names or ids they
 * carry, and alerts by their cause, effect, severity and text.
 */
package com.selsalin.nextbus.realtime;

import static org.junit.Assert.*;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.ServiceAlert;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.realtime.gtfs.GtfsRealTimeBusService;
import com.selsalin.nextbus.realtime.hackathon.HackathonRealTimeBusService;
import com.selsalin.nextbus.realtime.nextbus.NextBusRealTimeBusService;
import com.selsalin.nextbus.realtime.siri.SiriRealTimeBusService;
import com.selsalin.nextbus.ui.ErrorMessageDialog;
import com.selsalin.nextbus.utils.WebClientException;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Each realtime service as the factory makes it from the shipped asset, over the stub feed server
 * serving stubs/feed.json.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeServicesTest {

    /**
     * Shared by every test in the class; the SIRI test also adds a context to it.
     */
    private static HttpServer server;

    private final AbstractRtServiceFactory factory = RtServiceFactoryBuilder.create(RuntimeEnvironment.getApplication());
    /**
     * Three stops in order of increasing longitude; the third serves as the selected stop.
     */
    private final List<Stop> stops = List.of(new Stop(1, "S1", "One", new GeoCoordinate(39.951, -75.165)),
            new Stop(2, "S2", "Two", new GeoCoordinate(39.95, -75.16)),
            new Stop(3, "S3", "Three", new GeoCoordinate(39.949, -75.155)));

    @BeforeClass
    public static void startFeeds() throws IOException {
        // Port 18080 must be free. URL.setURLStreamHandlerFactory below may be set only once per
        // JVM, since a second call throws an Error, so this setup must not run twice in one JVM.
        server = FeedServer.start(18080, Path.of("stubs/feed.json"));
        // The NextBus service's fixed https://retro.umoiq.com/service/... goes to the stub (all https does, for this JVM).
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http://127.0.0.1:18080/nextbus/" + url.getFile().substring("/service/".length())).openConnection();
            }
        });
    }

    @AfterClass
    public static void stopFeeds() {
        // A zero delay releases the port at once, and ScreensTest binds the same port again.
        server.stop(0);
    }

    private static Route route(int agentId, String agency, String routeId) {
        // Only the agent id, agency tag and route id vary between routes; the other arguments are
        // fixed.
        return new Route(1, routeId, routeId, "", agentId, agency, "#000000", "#FFFFFF");
    }

    private VehicleLocations vehicles(Route route, Integer... directions) throws Exception {
        // Builds the service for the route and asks it for the given direction ids, using the
        // route's own agency tag.
        return factory.createVehiclePositionService(route).getRealTimeVehicleLocation(route.getAgencyTag(), route, Set.of(directions), stops);
    }

    private static List<String> stopNames(VehicleLocations vehicles) {
        return vehicles.getLocations().stream().map(VehicleLocation::getStopPointName).collect(Collectors.toList());
    }

    @Test
    public void factoryMakesTheConfiguredServiceAndHandler() {
        IRealTimeBusService gtfs = factory.createVehiclePositionService(route(3, "A", "42"));
        assertTrue(gtfs instanceof GtfsRealTimeBusService);
        assertTrue(gtfs.getVehicleHandler() instanceof DefaultVehicleHandler);
        assertTrue(factory.createVehiclePositionService(route(4, "ttc", "504")) instanceof NextBusRealTimeBusService);
        // An agent id with no configured service gives null, not an exception.
        assertNull(factory.createVehiclePositionService(route(9, "A", "42")));
    }

    @Test
    public void gtfsVehiclesOfTheRouteDirectionsAndStopsAndTheClosestOne() throws Exception {
        Route route = route(3, "A", "42");
        // Direction 0 alone yields the S2 vehicle. Adding direction 1 adds the S1 vehicle, which
        // reports no bearing.
        assertEquals(List.of("S2"), stopNames(vehicles(route, 0)));

        VehicleLocations both = vehicles(route, 0, 1);
        assertEquals(List.of("S2", "S1"), stopNames(both));
        assertEquals(90, both.getLocations().get(0).getBearing(), 0);
        assertFalse(both.getLocations().get(1).hasBearing());

        Stop target = stops.get(2);
        // S2 comes one stop before the selected S3 in the stops list, so that vehicle is the
        // closest. An empty VehicleLocations gives null, even when the departures are null.
        VehicleLocation closest = both.getClosestVehicleInfo(new Date(), stops, target, new RouteDepatureTimes(target, route));
        assertEquals("S2", closest.getStopPointName());
        assertEquals(1, closest.getNumberOfStopsAwayFromSelectedStop());
        assertNull(new VehicleLocations(new DefaultVehicleHandler()).getClosestVehicleInfo(new Date(), stops, target, null));
    }

    @Test
    public void transitViewGivesTheRouteAndTrainViewEveryVehicleAtTheStops() throws Exception {
        // With only direction 0 asked, TransitView (agent 1) still lists S2 and S1. TrainView
        // (agent 2) is not limited to the route, so it also lists S3.
        assertEquals(List.of("S2", "S1"), stopNames(vehicles(route(1, "A", "42"), 0)));
        assertEquals(List.of("S2", "S1", "S3"), stopNames(vehicles(route(2, "A", "42"), 0)));
    }

    @Test
    public void nextBusVehiclesOfTheRequestedDirection() throws Exception {
        // Route 504, direction 1, yields vehicle 4102, with heading 70 and speed 22 parsed from
        // the string values the feed sends.
        List<VehicleLocation> found = vehicles(route(4, "ttc", "504"), 1).getLocations();
        assertEquals(1, found.size());
        assertEquals("4102", found.get(0).getId());
        assertEquals(70, found.get(0).getBearing(), 0);
        assertEquals(22, found.get(0).getSpeed(), 0);

        found = vehicles(route(4, "ttc", "505"), 1).getLocations();
        assertEquals("4201", found.get(0).getId());
        // The feed server sends heading -1 for a vehicle without a bearing, and the service then
        // reports none.
        assertFalse(found.get(0).hasBearing());

        // For an agency that no vehicle carries, the feed server returns a NextBus Error object,
        // which surfaces as WebClientException.
        assertThrows(WebClientException.class, () -> vehicles(route(4, "nowhere", "504"), 1));
    }

    @Test
    public void siriVehiclesOfTheRequestedDirectionAskedWithoutKey() throws Exception {
        List<VehicleLocation> found = vehicles(route(5, "A", "42"), 1).getLocations();
        assertEquals(1, found.size());
        assertEquals("1002", found.get(0).getId());
        assertEquals("S1", found.get(0).getStopPointName());

        List<String> queries = new ArrayList<>();
        // Records each query the SIRI service sends and answers 200 with no body.
        server.createContext("/probe", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ServiceProviderConfig config = new ServiceProviderConfig();
        // A fresh config with only the endpoint set, so no key is configured. The single recorded
        // query then holds only LineRef as agency_route, the detail level and the version.
        config.setPositionEndPoint("http://127.0.0.1:18080/probe");
        // an empty body is an invalid response: no vehicles
        assertTrue(new SiriRealTimeBusService(config, null).getRealTimeVehicleLocation("A", route(5, "A", "42"), Set.of(1), stops)
                .getLocations().isEmpty());
        assertEquals(List.of("LineRef=A_42&VehicleMonitoringDetailLevel=basic&version=2"), queries);
    }

    @Test
    public void alertOfTheRouteFromTheFeed() throws Exception {
        IBusAlertService alerts = factory.createAlertService();
        // Route 42 of agent 3 gets the WEATHER, DETOUR, ALERT notice in English and French. Routes
        // 7 and 43 of agent 1 get their own notices. Route 99 and agent 9 get null.
        ServiceAlert alert = alerts.getAlert(route(3, "A", "42"));
        assertEquals(ServiceAlert.Cause.WEATHER, alert.getCause());
        assertEquals(ServiceAlert.Effect.DETOUR, alert.getEffect());
        assertEquals(ServiceAlert.Severity.ALERT, alert.getSeverity());
        assertEquals("Detour on Main St", alert.getMessage("en"));
        assertEquals("Deviation rue Main", alert.getMessage("fr"));
        assertEquals(ServiceAlert.Severity.INFO, alerts.getAlert(route(1, "A", "7")).getSeverity());
        assertEquals(ServiceAlert.Effect.OTHER_EFFECT, alerts.getAlert(route(1, "A", "43")).getEffect());
        assertNull(alerts.getAlert(route(3, "A", "99")));
        assertNull(alerts.getAlert(route(9, "A", "42")));
    }

    @Test
    public void unreachableHostIsNoInternetAndAnErrorStatusAWebClientException() {
        ServiceProviderConfig config = new ServiceProviderConfig();
        config.setPositionEndPoint("http://nonexistent.invalid");
        Route route = route(1, "A", "42");
        // Names under .invalid never resolve, so the request fails with UnknownHostException,
        // which the error dialog maps to the no-internet message.
        UnknownHostException e = assertThrows(UnknownHostException.class, () -> new HackathonRealTimeBusService(
                RuntimeEnvironment.getApplication(), config, new DefaultVehicleHandler()).getRealTimeVehicleLocation("A", route, Set.of(0), stops));
        assertEquals(R.string.errorNoInternet, ErrorMessageDialog.getErrorMessageResourceId(e));

        // The feed server answers unknown paths with 404, and the service raises that as
        // WebClientException.
        config.setPositionEndPoint("http://127.0.0.1:18080/nothing");
        assertThrows(WebClientException.class, () -> new HackathonRealTimeBusService(
                RuntimeEnvironment.getApplication(), config, new DefaultVehicleHandler()).getRealTimeVehicleLocation("A", route, Set.of(0), stops));
    }
}
