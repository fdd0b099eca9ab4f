/*
 * Turns raw reply strings into the model objects and session values the rest of the app uses.
 * Every method first passes the reply through json, which turns an unparsable reply into an empty
 * object, so each reader falls back to its opt defaults instead of throwing. The list readers
 * append to a list the caller passes in and never clear it. saveUser and storeSessionData write to
 * SessionPrefs and DeviceInfo instead of returning a value. Directions replies go through
 * decodePolyline, which turns each step's encoded line into points.
 */
package library.network;

import android.content.Context;

import com.br.viabee.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import library.data.DeviceInfo;
import library.helpers.Address;
import library.model.Bill;
import library.model.MenuDescription;
import library.model.NearbyPlace;
import library.model.PaymentCard;
import library.model.Provider;
import library.model.ProviderLocation;
import library.model.ReferralInfo;
import library.model.RouteResponse;
import library.model.RouteStep;
import library.model.Trip;
import library.model.User;
import library.utils.SessionPrefs;

/**
 * Reads the server's and the web services' JSON replies, and stores what the session keeps.
 * The app server answers {"success": true, ...} or {"success": false, "error": text,
 * "error_code": number}. A reply that is not JSON reads as a failure with no message.
 */
public class ApiClient {

    /**
     * Used for SessionPrefs, DeviceInfo and the app resources. Nothing else is kept between calls,
     * so one instance can read any number of replies.
     */
    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Any JSONException or NullPointerException while parsing gives an empty object. Every reader
     * below then gets its defaults: isSuccess false, getErrorCode 0, getErrorMessage "".
     */
    private static JSONObject json(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public boolean isSuccess(String response) {
        // False unless the reply holds success true; a reply without the key counts as a failure.
        return json(response).optBoolean("success", false);
    }

    /** 0 when the reply names no error code. */
    public int getErrorCode(String response) {
        return json(response).optInt("error_code", 0);
    }

    /** "" when the reply names no error. */
    public String getErrorMessage(String response) {
        return json(response).optString("error", "");
    }

    /**
     * Stores the user a sign-in, registration or profile reply describes: the session values
     * in SessionPrefs, the profile in DeviceInfo.
     */
    public void saveUser(String response) {
        // Each optString here gives "" for a missing key, so a partial reply still passes "" to
        // SessionPrefs for every value it lacks.
        JSONObject reply = json(response);
        SessionPrefs session = new SessionPrefs(context);
        session.putUserId(reply.optString("id"));
        session.putSessionToken(reply.optString("token"));
        session.putEmail(reply.optString("email"));
        session.putLoginBy(reply.optString("login_by"));
        session.putSocialId(reply.optString("social_unique_id"));
        // Only the value 1 marks the phone as verified; a missing key, 0 or any other number
        // stores false.
        session.putSmsValidated(reply.optInt("phone_verified") == 1);
        // Unlike the other session values, the gateway is written only when the reply names it, so
        // a reply without it leaves the stored gateway alone.
        if (reply.has("payment_gateway")) {
            session.setPaymentGateway(reply.optString("payment_gateway"));
        }
        User user = new User();
        user.setFirstName(reply.optString("first_name"));
        user.setLastName(reply.optString("last_name"));
        user.setEmail(reply.optString("email"));
        user.setPhone(reply.optString("phone"));
        user.setPicture(reply.optString("picture"));
        new DeviceInfo(context).saveUser(user);
    }

    /** Stores the rider's payment settings that a profile or payment-mode reply carries. */
    public void storeSessionData(String response) {
        JSONObject reply = json(response);
        SessionPrefs session = new SessionPrefs(context);
        // Both settings are written only when present, so a reply that carries just one of them
        // leaves the other as stored.
        if (reply.has("payment_mode")) {
            session.setPaymentMode(reply.optInt("payment_mode"));
        }
        JSONObject card = reply.optJSONObject("default_card");
        if (card != null) {
            session.setDefaultCardId(card.optInt("id"));
            // The stored card number is the reply's "last_four" text.
            session.setDefaultCardNumber(card.optString("last_four"));
            session.setDefaultCardType(card.optString("card_type"));
        }
    }

    public double getPendingDebt(String response) {
        return json(response).optDouble("pending_debt", 0);
    }

    /** The status of a ride request (2 accepted ... 6 finished, 7 and 9 ended) in a status reply or push. */
    public int getProviderStatus(String response) {
        // 0 when the reply has no status, a value that matches none of the listed states.
        return json(response).optInt("status", 0);
    }

    public int getRequestId(String response) {
        // -1, not 0, marks a reply without a request id.
        return json(response).optInt("request_id", -1);
    }

    public String getPromoCode(String response) {
        return json(response).optString("promo_code", "");
    }

    /** The driver of a status reply or push, with the bill when there is one; null without a driver. */
    public Provider parseProvider(String response) {
        JSONObject reply = json(response);
        // The driver sits under "provider", but the bill is read from the reply's top-level
        // "bill", not from inside the driver object.
        JSONObject driver = reply.optJSONObject("provider");
        if (driver == null) {
            return null;
        }
        Provider provider = new Provider();
        provider.setFirstName(driver.optString("first_name"));
        provider.setLastName(driver.optString("last_name"));
        provider.setPhone(driver.optString("phone"));
        provider.setImage(driver.optString("picture"));
        provider.setCarModel(driver.optString("car_model"));
        provider.setCarNumber(driver.optString("car_number"));
        provider.setRating(driver.optDouble("rating", 0));
        provider.setLatitude(driver.optDouble("latitude", 0));
        provider.setLongitude(driver.optDouble("longitude", 0));
        provider.setBearing(driver.optDouble("bearing", 0));
        provider.setType(driver.optInt("type"));
        JSONObject figures = reply.optJSONObject("bill");
        // Without a "bill" object the Provider keeps a null bill, so callers can test getBill for
        // null.
        if (figures != null) {
            Bill bill = new Bill();
            bill.setBasePrice(figures.optString("base_price"));
            bill.setDistanceCost(figures.optString("distance_cost"));
            bill.setDistance(figures.optString("distance"));
            bill.setTimeCost(figures.optString("time_cost"));
            bill.setTime(figures.optString("time"));
            bill.setUnit(figures.optString("unit"));
            bill.setPromoBonus(figures.optString("promo_bonus"));
            bill.setReferralBonus(figures.optString("referral_bonus"));
            bill.setTotal(figures.optString("total"));
            bill.setSurge(figures.optString("surge"));
            bill.setPaymentMode(figures.optString("payment_mode"));
            provider.setBill(bill);
        }
        return provider;
    }

    /** The driver's position in a location reply; null when it has none. */
    public ProviderLocation parseProviderLocation(String response) {
        JSONObject reply = json(response);
        // Both coordinates must be present. A reply with only one of them, or a failed reply,
        // gives null rather than a point at 0.
        if (!reply.has("latitude") || !reply.has("longitude")) {
            return null;
        }
        ProviderLocation location = new ProviderLocation();
        location.setLatLng(new LatLng(reply.optDouble("latitude"), reply.optDouble("longitude")));
        location.setBearing(reply.optDouble("bearing", 0));
        location.setPrice(reply.optString("price", "0"));
        return location;
    }

    /** Adds the points of a trip-path reply to the list. */
    public void parseTripPath(String response, ArrayList<LatLng> points) {
        JSONArray path = json(response).optJSONArray("locations");
        // Appends without clearing, so calling twice with the same list doubles the path. A reply
        // with no "locations" array adds nothing.
        for (int i = 0; path != null && i < path.length(); i++) {
            JSONObject point = path.optJSONObject(i);
            points.add(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
        }
    }

    /** Fills the route from a directions reply: the first route's steps and its duration text. */
    public void parseRoute(String response, RouteResponse route) {
        JSONArray routes = json(response).optJSONArray("routes");
        // No routes, or a failed reply, leaves the route as it was: the duration is not set and no
        // steps are added.
        if (routes == null || routes.length() == 0) {
            return;
        }
        JSONArray legs = routes.optJSONObject(0).optJSONArray("legs");
        for (int l = 0; legs != null && l < legs.length(); l++) {
            JSONObject leg = legs.optJSONObject(l);
            // Only the first leg's duration is kept, while the steps of every leg are added in
            // order.
            if (l == 0) {
                route.setDuration(leg.optJSONObject("duration").optString("text"));
            }
            JSONArray steps = leg.optJSONArray("steps");
            for (int s = 0; steps != null && s < steps.length(); s++) {
                String line = steps.optJSONObject(s).optJSONObject("polyline").optString("points");
                route.getSteps().add(new RouteStep(decodePolyline(line)));
            }
        }
    }

    /** Google's encoded polyline: zig-zag varints of 1e5 degree deltas in 5-bit groups. */
    private static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each point is two varints, latitude then longitude, and each is a delta from the
        // previous point. lat and lng therefore hold running totals in units of 1e-5 degree.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // After subtracting 63, each character carries 5 data bits. A value of 0x20 or
                    // more means another group follows, and groups come low bits first.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: an odd result is negative. For example, 3 gives ~1 = -2, and 4
                // gives 2.
                deltas[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            // Dividing by 1e5 turns the running totals into degrees; for example, a total of
            // 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public void parseTrips(String response, ArrayList<Trip> trips) {
        JSONArray list = json(response).optJSONArray("trips");
        // Like parseTripPath, appends to the caller's list without clearing it.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Trip trip = new Trip();
            // A missing request_id becomes 0 and missing texts become "", so an item with missing
            // keys still adds a Trip.
            trip.setRequestId(item.optInt("request_id"));
            trip.setType(item.optString("type"));
            trip.setDate(item.optString("date"));
            trip.setSourceAddress(item.optString("source_address"));
            trip.setDestinationAddress(item.optString("destination_address"));
            trip.setTotal(item.optString("total"));
            trips.add(trip);
        }
    }

    /**
     * Appends to the caller's list and returns that same list, so the result can be used directly
     * or ignored.
     */
    public ArrayList<PaymentCard> parseCards(String response, ArrayList<PaymentCard> cards) {
        JSONArray list = json(response).optJSONArray("cards");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            PaymentCard card = new PaymentCard();
            card.setId(item.optInt("id"));
            card.setNumber(item.optString("last_four"));
            card.setType(item.optString("card_type"));
            cards.add(card);
        }
        return cards;
    }

    /**
     * The payment methods and whether each is active (1). Card, money and voucher come first, in
     * that order, because their position is the payment mode (0 card, 1 cash, 2 voucher).
     */
    public Map<String, Integer> parsePaymentMethods(String response) {
        JSONObject methods = json(response).optJSONObject("payment_methods");
        // LinkedHashMap keeps insertion order, so the three fixed keys come first and a key's
        // position can stand for the payment mode.
        Map<String, Integer> result = new LinkedHashMap<>();
        if (methods == null) {
            return result;
        }
        // A fixed key the reply lacks is left out, and the fixed keys after it each move up one
        // place.
        for (String key : Arrays.asList("payment_card", "payment_money", "payment_voucher")) {
            if (methods.has(key)) {
                result.put(key, methods.optInt(key));
            }
        }
        // The remaining keys follow in the order JSONObject.keys yields them, and none is added
        // twice.
        for (Iterator<String> keys = methods.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!result.containsKey(key)) {
                // Read with optInt, so a non-numeric value counts as 0, inactive.
                result.put(key, methods.optInt(key));
            }
        }
        return result;
    }

    public ReferralInfo parseReferralInfo(String response) {
        JSONObject reply = json(response);
        // Never returns null; a failed reply gives empty strings.
        ReferralInfo info = new ReferralInfo();
        info.setReferralCode(reply.optString("referral_code"));
        info.setReferralEarning(reply.optString("referral_earning"));
        info.setReferralBonus(reply.optString("referral_bonus"));
        return info;
    }

    public MenuDescription parseDescription(String response) {
        JSONObject reply = json(response);
        // Like parseReferralInfo, never returns null: missing keys give id 0 and "" texts.
        MenuDescription page = new MenuDescription();
        page.setId(reply.optInt("id"));
        page.setIcon(reply.optString("icon"));
        page.setTitle(reply.optString("title"));
        page.setContent(reply.optString("content"));
        return page;
    }

    /** The first result's position in a geocode reply; null when nothing was found. */
    public LatLng parseLocation(String response) {
        JSONArray results = json(response).optJSONArray("results");
        // No results, or a failed reply, give null, so callers must check before using the point.
        if (results == null || results.length() == 0) {
            return null;
        }
        // Only the first result is used, even when the reply lists several.
        JSONObject location = results.optJSONObject(0).optJSONObject("geometry").optJSONObject("location");
        return new LatLng(location.optDouble("lat"), location.optDouble("lng"));
    }

    public void parseNearbyPlaces(String response, ArrayList<NearbyPlace> places) {
        JSONArray results = json(response).optJSONArray("results");
        // Appends each result, in the reply's order, to the caller's list without clearing it.
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
            NearbyPlace place = new NearbyPlace();
            place.setName(result.optString("name"));
            place.setAddress(result.optString("vicinity"));
            place.setPlaceId(result.optString("place_id"));
            place.setLatLng(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
            places.add(place);
        }
    }

    /** A postal-code lookup reply (street, neighbourhood, city, state). */
    public Address parseAddress(String response) {
        JSONObject reply = json(response);
        // Missing keys leave "" in their Address fields, so a failed lookup returns an empty
        // Address rather than null.
        Address address = new Address();
        address.setStreet(reply.optString("logradouro"));
        address.setNeighborhood(reply.optString("bairro"));
        address.setCity(reply.optString("cidade"));
        address.setState(reply.optString("estado"));
        return address;
    }

    /** The dialling codes offered at registration, each "+code Country". */
    public ArrayList<String> getCountryCodes() {
        // Read from the app's resources, not from any reply. Each call makes a new list, so
        // callers may change it.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.country_codes)));
    }
}
