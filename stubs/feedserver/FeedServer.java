package feedserver;

import com.google.gson.Gson;
import com.google.transit.realtime.GtfsRealtime;
import com.google.transit.realtime.GtfsRealtime.Alert;
import com.google.transit.realtime.GtfsRealtime.FeedEntity;
import com.google.transit.realtime.GtfsRealtime.FeedMessage;
import com.google.transit.realtime.GtfsRealtime.TranslatedString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stands in for the agencies' realtime servers (GTFS-realtime, TransitView/TrainView, SIRI,
 * NextBus), which can't be had here. Every answer is computed from the input file (see
 * stubs/feed.json), read again on each request.
 * Usage: FeedServer <port> <input.json>
 */
public class FeedServer {

    static class Input {
        List<Vehicle> vehicles = new ArrayList<>();
        List<Notice> alerts = new ArrayList<>();
    }

    static class Vehicle {
        String id, agency, route, stop;
        int direction, secsSinceReport;
        double lat, lon, speedKmHr;
        Double bearing;
    }

    static class Notice {
        String route, cause, effect, severity;
        Map<String, String> text = new LinkedHashMap<>();
    }

    private static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer start(int port, Path input) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, GSON.fromJson(Files.readString(input), Input.class));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Input input) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        if (path.equals("/gtfs/vehicles")) {
            body = gtfsVehicles(input.vehicles).toByteArray();
        } else if (path.equals("/gtfs/alerts")) {
            body = gtfsAlerts(input.alerts).toByteArray();
        } else if (path.startsWith("/TransitView/")) {
            body = json(Map.of("bus", bus(input.vehicles, path.substring("/TransitView/".length()))));
        } else if (path.equals("/TrainView")) {
            body = json(Map.of("bus", bus(input.vehicles, null)));
        } else if (path.equals("/siri/vehicle-monitoring.json")) {
            body = json(siri(input.vehicles, query.get("LineRef")));
        } else if (path.equals("/nextbus/publicJSONFeed") && "vehicleLocations".equals(query.get("command"))) {
            body = json(nextBus(input.vehicles, query.get("a"), query.get("r")));
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static FeedMessage.Builder feed() {
        return FeedMessage.newBuilder().setHeader(GtfsRealtime.FeedHeader.newBuilder()
                .setGtfsRealtimeVersion("2.0").setTimestamp(System.currentTimeMillis() / 1000));
    }

    private static FeedMessage gtfsVehicles(List<Vehicle> vehicles) {
        FeedMessage.Builder feed = feed();
        for (Vehicle v : vehicles) {
            GtfsRealtime.Position.Builder position = GtfsRealtime.Position.newBuilder()
                    .setLatitude((float) v.lat).setLongitude((float) v.lon);
            if (v.bearing != null) {
                position.setBearing(v.bearing.floatValue());
            }
            GtfsRealtime.VehiclePosition.Builder vehicle = GtfsRealtime.VehiclePosition.newBuilder()
                    .setTrip(GtfsRealtime.TripDescriptor.newBuilder().setRouteId(v.route).setDirectionId(v.direction))
                    .setPosition(position)
                    .setVehicle(GtfsRealtime.VehicleDescriptor.newBuilder().setId(v.id));
            if (v.stop != null) {
                vehicle.setStopId(v.stop);
            }
            feed.addEntity(FeedEntity.newBuilder().setId(v.id).setVehicle(vehicle));
        }
        return feed.build();
    }

    private static FeedMessage gtfsAlerts(List<Notice> notices) {
        FeedMessage.Builder feed = feed();
        for (Notice n : notices) {
            TranslatedString.Builder text = TranslatedString.newBuilder();
            n.text.forEach((language, t) -> text.addTranslation(
                    TranslatedString.Translation.newBuilder().setLanguage(language).setText(t)));
            feed.addEntity(FeedEntity.newBuilder().setId("alert-" + feed.getEntityCount()).setAlert(Alert.newBuilder()
                    .addInformedEntity(GtfsRealtime.EntitySelector.newBuilder().setRouteId(n.route))
                    .setCause(Alert.Cause.valueOf(n.cause))
                    .setEffect(Alert.Effect.valueOf(n.effect))
                    .setSeverityLevel(Alert.SeverityLevel.valueOf(n.severity))
                    .setDescriptionText(text)));
        }
        return feed.build();
    }

    /** TransitView of one route, or TrainView (route null): every vehicle. */
    private static List<Object> bus(List<Vehicle> vehicles, String route) {
        List<Object> bus = new ArrayList<>();
        for (Vehicle v : vehicles) {
            if (route == null || route.equals(v.route)) {
                bus.add(obj("VehicleId", v.id, "lat", v.lat, "lng", v.lon, "heading", v.bearing,
                        "next_stop_id", v.stop, "Direction", String.valueOf(v.direction), "label", v.id));
            }
        }
        return bus;
    }

    private static Object siri(List<Vehicle> vehicles, String lineRef) {
        List<Object> activities = new ArrayList<>();
        for (Vehicle v : vehicles) {
            if ((v.agency + "_" + v.route).equals(lineRef)) {
                activities.add(obj("MonitoredVehicleJourney", obj("LineRef", lineRef,
                        "DirectionRef", String.valueOf(v.direction), "VehicleRef", v.id,
                        "VehicleLocation", obj("Latitude", v.lat, "Longitude", v.lon),
                        "Bearing", v.bearing, "MonitoredCall", obj("StopPointRef", v.stop))));
            }
        }
        return obj("Siri", obj("ServiceDelivery", obj("VehicleMonitoringDelivery",
                List.of(obj("VehicleActivity", activities)))));
    }

    /** NextBus gives every value as a string, and a list of one as the object itself. */
    private static Object nextBus(List<Vehicle> vehicles, String agency, String route) {
        // Here an agency counts as valid only when some input vehicle carries it. The public
        // NextBus feed checks the agency against its own agency list, so there a known agency with
        // no vehicles gets no error.
        if (vehicles.stream().noneMatch(v -> Objects.equals(v.agency, agency))) {
            return obj("Error", obj("content", "Agency parameter \"a=" + agency + "\" is not valid.", "shouldRetry", "false"));
        }
        List<Object> found = new ArrayList<>();
        for (Vehicle v : vehicles) {
            if (Objects.equals(v.agency, agency) && Objects.equals(v.route, route)) {
                found.add(obj("id", v.id, "routeTag", v.route, "dirTag", v.route + "_" + v.direction + "_" + v.route,
                        "lat", String.valueOf(v.lat), "lon", String.valueOf(v.lon),
                        "heading", String.valueOf(v.bearing == null ? -1 : Math.round(v.bearing)),
                        "speedKmHr", String.valueOf(v.speedKmHr), "secsSinceReport", String.valueOf(v.secsSinceReport),
                        "predictable", "true"));
            }
        }
        return obj("vehicle", found.isEmpty() ? null : found.size() == 1 ? found.get(0) : found,
                "lastTime", obj("time", String.valueOf(System.currentTimeMillis())));
    }

    /** A JSON object of key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static byte[] json(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
