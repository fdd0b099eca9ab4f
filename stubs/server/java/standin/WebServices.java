// Stand-in for the fixed-URL web services the app calls over https (maps geocode, nearby search, place autocomplete, place details, directions; the postal-code lookup; the Graph profile picture), answered in their public JSON shapes from the address table in data/standin/addresses.tsv.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WebServices {

    /** One row of the address table. */
    static final class Place {
        String placeId;
        String name;
        String street;
        String number;
        String neighborhood;
        String city;
        String state;
        String cep;
        double lat;
        double lng;

        String vicinity() {
            return street + ", " + number + " - " + neighborhood + ", " + city;
        }

        String formattedAddress() {
            return vicinity() + " - " + state + ", " + cep.substring(0, 5) + "-" + cep.substring(5) + ", Brazil";
        }

        Map<String, Object> geometry() {
            return Json.obj("location", latLng(lat, lng), "location_type", "ROOFTOP");
        }
    }

    private final List<Place> places = new ArrayList<>();

    WebServices() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WebServices.class.getResourceAsStream("/standin/addresses.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.isBlank()) {
                    continue;
                }
                String[] f = line.split("\t");
                Place p = new Place();
                p.placeId = f[0];
                p.name = f[1];
                p.street = f[2];
                p.number = f[3];
                p.neighborhood = f[4];
                p.city = f[5];
                p.state = f[6];
                p.cep = f[7];
                p.lat = Double.parseDouble(f[8]);
                p.lng = Double.parseDouble(f[9]);
                places.add(p);
            }
        }
    }

    static Map<String, Object> latLng(double lat, double lng) {
        return Json.obj("lat", lat, "lng", lng);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Initial compass bearing in degrees from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Places whose name or address contains the text, or whose name the text contains. */
    private List<Place> search(String text) {
        String query = plain(text == null ? "" : text);
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            String name = plain(p.name);
            if (!query.isEmpty() && (name.contains(query) || plain(p.formattedAddress()).contains(query) || query.contains(name))) {
                found.add(p);
            }
        }
        return found;
    }

    private Place byId(String placeId) {
        for (Place p : places) {
            if (p.placeId.equals(placeId)) {
                return p;
            }
        }
        return null;
    }

    private static String status(List<?> results) {
        return results.isEmpty() ? "ZERO_RESULTS" : "OK";
    }

    /** Answers one https request: a JSON text, image bytes, or null when the path is unknown. */
    Object handle(String host, String path, Map<String, String> q) {
        // Only the CEPs in the address table are known here, whereas the real Postmon lookup
        // answers for any Brazilian CEP; an unknown one gives null, which serve turns into a 404.
        if (host.startsWith("api.postmon.com.br") && path.startsWith("/v1/cep/")) {
            String cep = path.substring("/v1/cep/".length()).replaceAll("\\D", "");
            for (Place p : places) {
                if (p.cep.equals(cep)) {
                    return Json.write(Json.obj("bairro", p.neighborhood, "cidade", p.city, "logradouro", p.street,
                            "cep", p.cep, "estado", p.state));
                }
            }
            return null;
        }
        if (host.startsWith("graph.facebook.com") && path.endsWith("/picture")) {
            return StandInServer.picture(path.hashCode());
        }
        // The maps paths match on any host, and the key, language and region parameters are
        // ignored, whereas the Google web services answer REQUEST_DENIED to a request without a
        // valid key.
        switch (path) {
            case "/maps/api/geocode/json": {
                List<Object> results = new ArrayList<>();
                for (Place p : search(q.get("address"))) {
                    // Google's geocoder lists each part of the address in address_components, but
                    // here that list is always empty and the type is always street_address.
                    results.add(Json.obj("address_components", new ArrayList<>(), "formatted_address", p.formattedAddress(),
                            "geometry", p.geometry(), "place_id", p.placeId, "types", List.of("street_address")));
                }
                return Json.write(Json.obj("results", results, "status", status(results)));
            }
            case "/maps/api/place/nearbysearch/json": {
                String[] at = q.getOrDefault("location", "0,0").split(",");
                double lat = Double.parseDouble(at[0]);
                double lng = Double.parseDouble(at[1]);
                // A missing location falls back to 0,0 and a missing radius to 500 metres, where
                // Google's Nearby Search needs a location. Results come nearest first, not in
                // Google's default prominence order, and all arrive in one page with no
                // next_page_token.
                double radius = Double.parseDouble(q.getOrDefault("radius", "500"));
                List<Place> near = new ArrayList<>();
                for (Place p : places) {
                    if (distance(lat, lng, p.lat, p.lng) <= radius) {
                        near.add(p);
                    }
                }
                near.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
                List<Object> results = new ArrayList<>();
                for (Place p : near) {
                    results.add(Json.obj("geometry", p.geometry(), "name", p.name, "place_id", p.placeId,
                            "vicinity", p.vicinity(), "types", List.of("point_of_interest", "establishment")));
                }
                return Json.write(Json.obj("html_attributions", new ArrayList<>(), "results", results, "status", status(results)));
            }
            case "/maps/api/place/autocomplete/json": {
                List<Object> predictions = new ArrayList<>();
                for (Place p : search(q.get("input"))) {
                    predictions.add(Json.obj("description", p.name + ", " + p.vicinity(), "place_id", p.placeId,
                            "structured_formatting", Json.obj("main_text", p.name, "secondary_text", p.vicinity()),
                            "types", List.of("point_of_interest", "establishment")));
                }
                return Json.write(Json.obj("predictions", predictions, "status", status(predictions)));
            }
            case "/maps/api/place/details/json": {
                // A missing place_id gives NOT_FOUND here, where Google answers INVALID_REQUEST.
                // The fields parameter is ignored, so the same five fields always come back.
                Place p = byId(q.get("place_id"));
                if (p == null) {
                    return Json.write(Json.obj("html_attributions", new ArrayList<>(), "status", "NOT_FOUND"));
                }
                return Json.write(Json.obj("html_attributions", new ArrayList<>(), "result", Json.obj("place_id", p.placeId,
                        "name", p.name, "formatted_address", p.formattedAddress(), "vicinity", p.vicinity(),
                        "geometry", p.geometry()), "status", "OK"));
            }
            case "/maps/api/directions/json":
                return directions(q.get("origin"), q.get("destination"));
            default:
                return null;
        }
    }

    /** "lat,lng", or a place of the table by name or address. */
    private double[] point(String text) {
        if (text != null && text.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        List<Place> found = search(text);
        return found.isEmpty() ? null : new double[]{found.get(0).lat, found.get(0).lng};
    }

    /**
     * A route along two streets at right angles (first east or west, then north or south),
     * driven at 30 km/h.
     */
    private String directions(String originText, String destinationText) {
        double[] from = point(originText);
        double[] to = point(destinationText);
        if (from == null || to == null) {
            return Json.write(Json.obj("geocoded_waypoints", new ArrayList<>(), "routes", new ArrayList<>(), "status", "NOT_FOUND"));
        }
        // Unlike Google, which follows roads and honours the travel mode, this always drives two
        // straight legs that meet at the origin's latitude and the destination's longitude, at 30
        // km/h, and it leaves geocoded_waypoints empty. For example, a 1500 m leg gives 180 s, "3
        // mins".
        double[] corner = {from[0], to[1]};
        List<Object> steps = new ArrayList<>();
        double total = 0;
        double[][] legs = {from, corner, to};
        for (int i = 0; i < 2; i++) {
            double[] a = legs[i];
            double[] b = legs[i + 1];
            double metres = distance(a[0], a[1], b[0], b[1]);
            total += metres;
            String heading = i == 0 ? (b[1] >= a[1] ? "east" : "west") : (b[0] >= a[0] ? "north" : "south");
            steps.add(Json.obj("distance", distanceText(metres), "duration", durationText(metres),
                    "start_location", latLng(a[0], a[1]), "end_location", latLng(b[0], b[1]),
                    "html_instructions", "Head <b>" + heading + "</b>", "polyline", Json.obj("points", encode(a, b)),
                    "travel_mode", "DRIVING"));
        }
        Map<String, Object> leg = Json.obj("distance", distanceText(total), "duration", durationText(total),
                "start_address", originText, "end_address", destinationText,
                "start_location", latLng(from[0], from[1]), "end_location", latLng(to[0], to[1]), "steps", steps);
        Map<String, Object> route = Json.obj("legs", List.of(leg), "overview_polyline", Json.obj("points", encode(from, corner, to)),
                "summary", "", "warnings", new ArrayList<>());
        return Json.write(Json.obj("geocoded_waypoints", new ArrayList<>(), "routes", List.of(route), "status", "OK"));
    }

    private static Map<String, Object> distanceText(double metres) {
        return Json.obj("text", String.format(Locale.US, "%.1f km", metres / 1000), "value", Math.round(metres));
    }

    private static Map<String, Object> durationText(double metres) {
        long seconds = Math.round(metres / (30 / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return Json.obj("text", minutes + (minutes == 1 ? " min" : " mins"), "value", seconds);
    }

    /** Google's encoded polyline format: zig-zag varints of 1e5 degree deltas in 5-bit groups. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
