// Stand-in for the app's own server (the http API under api_base_url): users, sessions, SMS codes, referral codes, cards, ride requests and their statuses, and debts kept in memory, answered as the app's ApiClient reads them.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class AppServer {

    /** A rider account; tests may change its fields (state 450 inactive, 453 in analysis). */
    public static final class Account {
        public int id;
        public String email;
        public String password;
        public String firstName = "";
        public String lastName = "";
        public String phone = "";
        public String picture = "";
        public String loginBy = "manual";
        public String socialId = "";
        public String token = "";
        public String deviceToken = "";
        public boolean phoneVerified;
        public int state;
        public String smsCode = "";
        public String referralCode;
        public double referralEarning;
        public double pendingDebt;
        public int paymentMode;
        final List<Map<String, Object>> cards = new ArrayList<>();
    }

    /** A driver as the caller describes it: what the trip screen shows and the number it calls. */
    public static final class Driver {
        final String firstName;
        final String lastName;
        final String phone;
        final String carModel;
        final String carNumber;
        final double rating;

        public Driver(String firstName, String lastName, String phone, String carModel, String carNumber, double rating) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.carModel = carModel;
            this.carNumber = carNumber;
            this.rating = rating;
        }
    }

    /** A ride request with its driver. */
    static final class Ride {
        int id;
        Account rider;
        Driver driver;
        int status = 1;
        String type = "now";
        String date;
        String pickupAddress = "";
        String destAddress = "";
        double driverLat;
        double driverLng;
        double bearing;
        final List<double[]> path = new ArrayList<>();
        double tripMetres;
        long startedAt;
        long finishedAt;
        String promoCode = "";
        double promoDiscount;
        int paymentMode;
        boolean rated;
    }

    static final double BASE_PRICE = 5.0;
    static final double PRICE_PER_KM = 2.0;
    static final double PRICE_PER_MINUTE = 0.5;
    static final double CANCELLATION_FEE = 5.0;
    static final double REFERRAL_BONUS = 5.0;

    private final List<Account> accounts = new ArrayList<>();
    private final List<Ride> rides = new ArrayList<>();
    private final Map<String, Double> promoCodes = new LinkedHashMap<>();
    private final Map<Integer, byte[]> pictures = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    // ---- the test's side ----

    public synchronized Account addUser(String email, String password, String firstName, String lastName) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        a.phoneVerified = true;
        a.referralCode = "REF" + a.id;
        accounts.add(a);
        return a;
    }

    public synchronized void addPromoCode(String code, double discount) {
        promoCodes.put(code.toUpperCase(Locale.ROOT), discount);
    }

    /** A request of the rider accepted by the driver at the given position (status 2); its id. */
    public synchronized int putDriverOnTrip(Account rider, Driver driver, double driverLat, double driverLng) {
        Ride r = new Ride();
        r.id = nextId++;
        r.rider = rider;
        r.driver = driver;
        r.status = 2;
        r.date = now();
        r.driverLat = driverLat;
        r.driverLng = driverLng;
        r.paymentMode = rider.paymentMode;
        rides.add(r);
        return r.id;
    }

    /** A card added to the rider's account, which becomes its default card and makes it pay by card. */
    public synchronized void putCard(Account rider, String lastFour, String type) {
        rider.cards.add(0, Json.obj("id", nextId++, "last_four", lastFour, "card_type", type));
        rider.paymentMode = 0;
    }

    /** A trip booked for later; it shows in the trips list as "future". */
    public synchronized int scheduleTrip(Account rider, String date, String from, String to) {
        Ride r = new Ride();
        r.id = nextId++;
        r.rider = rider;
        r.type = "future";
        r.date = date;
        r.pickupAddress = from;
        r.destAddress = to;
        rides.add(r);
        return r.id;
    }

    /** Moves the driver; the heading follows the move, and the path and distance grow while the trip runs (status 5). */
    public synchronized void moveDriver(int rideId, double lat, double lng) {
        Ride r = ride(rideId);
        if (lat != r.driverLat || lng != r.driverLng) {
            r.bearing = WebServices.bearing(r.driverLat, r.driverLng, lat, lng);
        }
        if (r.status == 5) {
            r.tripMetres += WebServices.distance(r.driverLat, r.driverLng, lat, lng);
            r.path.add(new double[]{lat, lng});
        }
        r.driverLat = lat;
        r.driverLng = lng;
    }

    /** 2 accepted, 3 driver started, 4 driver arrived, 5 trip started, 6 trip finished (billed), 7 and 8 ended without a trip, 9 cancelled. */
    public synchronized void setStatus(int rideId, int status) {
        Ride r = ride(rideId);
        if (status == 5 && r.startedAt == 0) {
            r.startedAt = System.currentTimeMillis();
            r.path.add(new double[]{r.driverLat, r.driverLng});
        }
        if (status == 6 && r.finishedAt == 0) {
            r.finishedAt = System.currentTimeMillis();
        }
        r.status = status;
    }

    /** The request-status JSON the status reply and a push's "team" carry. */
    public synchronized String statusJson(int rideId) {
        return Json.write(status(ride(rideId)));
    }

    public synchronized Account account(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    // ---- helpers ----

    private Ride ride(int id) {
        for (Ride r : rides) {
            if (r.id == id) {
                return r;
            }
        }
        throw new IllegalArgumentException("no request " + id);
    }

    private Ride ride(String id, Account rider) {
        for (Ride r : rides) {
            if (String.valueOf(r.id).equals(id) && r.rider == rider) {
                return r;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> reply = Json.obj("success", true);
        reply.putAll(Json.obj(pairs));
        return reply;
    }

    private static Map<String, Object> fail(int code, String message) {
        return Json.obj("success", false, "error", message, "error_code", code);
    }

    private Account byId(String id) {
        for (Account a : accounts) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account whose id and current session token the request carries, or null. */
    private Account session(Map<String, String> p) {
        Account a = byId(p.get("id"));
        return a != null && !a.token.isEmpty() && a.token.equals(p.get("token")) ? a : null;
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> reply = ok("id", a.id, "token", a.token, "first_name", a.firstName, "last_name", a.lastName,
                "email", a.email, "phone", a.phone, "picture", a.picture, "login_by", a.loginBy,
                "social_unique_id", a.socialId, "phone_verified", a.phoneVerified ? 1 : 0, "payment_gateway", "stripe",
                "payment_mode", a.paymentMode);
        if (!a.cards.isEmpty()) {
            reply.put("default_card", a.cards.get(0));
        }
        return reply;
    }

    private void newSession(Account a, Map<String, String> p) {
        a.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        if (p.get("device_token") != null) {
            a.deviceToken = p.get("device_token");
        }
    }

    private void textCode(Account a) {
        a.smsCode = String.format("%06d", random.nextInt(1000000));
    }

    private double fare(Ride r, long until) {
        double minutes = r.startedAt == 0 ? 0 : (until - r.startedAt) / 60000.0;
        return BASE_PRICE + PRICE_PER_KM * r.tripMetres / 1000 + PRICE_PER_MINUTE * minutes;
    }

    private Map<String, Object> status(Ride r) {
        Map<String, Object> reply = ok("request_id", r.id, "status", r.status, "promo_code", r.promoCode,
                "payment_mode", r.paymentMode);
        if (r.driver != null) {
            reply.put("provider", Json.obj("first_name", r.driver.firstName, "last_name", r.driver.lastName,
                    "phone", r.driver.phone, "picture", "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/pictures/0",
                    "car_model", r.driver.carModel, "car_number", r.driver.carNumber, "rating", r.driver.rating,
                    "latitude", r.driverLat, "longitude", r.driverLng, "bearing", r.bearing, "type", 1));
        }
        if (r.status >= 6 && r.finishedAt > 0) {
            double minutes = (r.finishedAt - r.startedAt) / 60000.0;
            double km = r.tripMetres / 1000;
            double total = Math.max(0, fare(r, r.finishedAt) - r.promoDiscount);
            reply.put("bill", Json.obj("base_price", money(BASE_PRICE), "distance_cost", money(PRICE_PER_KM * km),
                    "distance", String.format(Locale.US, "%.2f", km), "time_cost", money(PRICE_PER_MINUTE * minutes),
                    "time", String.format(Locale.US, "%.1f", minutes), "unit", "1", "promo_bonus", money(r.promoDiscount),
                    "referral_bonus", money(0), "total", money(total), "surge", "1.00",
                    "payment_mode", String.valueOf(r.paymentMode)));
        }
        return reply;
    }

    byte[] picture(int id) {
        synchronized (this) {
            if (pictures.containsKey(id)) {
                return pictures.get(id);
            }
        }
        return StandInServer.picture(id);
    }

    // ---- the app's requests ----

    /** The reply to one request of the app, or null for an unknown path. */
    synchronized Object handle(String path, Map<String, String> p, Map<String, byte[]> files) {
        if (path.startsWith("/pictures/")) {
            return picture(Integer.parseInt(path.substring("/pictures/".length())));
        }
        if (path.startsWith("/application/page/")) {
            for (Map<String, Object> page : pages()) {
                if (String.valueOf(page.get("id")).equals(path.substring("/application/page/".length()))) {
                    Map<String, Object> reply = ok();
                    reply.putAll(page);
                    return reply;
                }
            }
            return fail(404, "Page not found");
        }
        switch (path) {
            case "/application/config":
                return ok("register_enabled", 1, "social_login_enabled", 1, "referral_status", 1, "payment_gateway", "stripe",
                        "cancellation_fee", money(CANCELLATION_FEE), "cancel_reason_mode", 1, "cancel_disabled", 0,
                        "future_request_time", 30);
            case "/application/main_info":
                return ok("pages", pages());
            case "/application/metadata":
                return ok("types", List.of(
                        Json.obj("id", 1, "name", "Car", "icon", "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/icons/pin_car.png", "destination_enabled", 1),
                        Json.obj("id", 2, "name", "Motorbike", "icon", "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/icons/pin_bike.png", "destination_enabled", 0)));
            case "/application/payment_methods":
                return ok("payment_methods", Json.obj("payment_card", 1, "payment_money", 1, "payment_voucher", 0));
            case "/application/referral_info":
                return ok("referral_active", 1, "referral_bonus", money(REFERRAL_BONUS));
            case "/application/forgot_password":
                return account(String.valueOf(p.get("email"))) != null ? ok("message", "A new password was sent to your e-mail.")
                        : fail(404, "This e-mail is not registered.");
            case "/user/login":
                return login(p);
            case "/user/register":
                return register(p, files);
            default:
                break;
        }
        Account a = session(p);
        if (a == null) {
            return fail(406, "Your session has ended. Sign in again.");
        }
        Ride r = ride(p.get("request_id"), a);
        switch (path) {
            case "/user/resend_code":
                textCode(a);
                return ok();
            case "/user/check_code":
                if (!a.smsCode.isEmpty() && a.smsCode.equals(p.get("validation_code"))) {
                    a.phoneVerified = true;
                    return ok();
                }
                return fail(400, "The code is not valid.");
            case "/user/apply_referral":
                return applyReferral(a, p);
            case "/user/add_card":
                return addCard(a, p);
            case "/user/logout":
                a.token = "";
                return ok();
            case "/user/check_request":
                return ok();
            case "/user/details":
                return ok("pending_debt", a.pendingDebt);
            case "/user/profile":
                return user(a);
            case "/user/referral":
                return ok("referral_code", a.referralCode, "referral_earning", money(a.referralEarning), "referral_bonus", money(REFERRAL_BONUS));
            case "/user/trips": {
                List<Object> trips = new ArrayList<>();
                for (Ride t : rides) {
                    if (t.rider == a) {
                        trips.add(Json.obj("request_id", t.id, "type", t.type, "date", t.date, "source_address", t.pickupAddress,
                                "destination_address", t.destAddress,
                                "total", t.finishedAt > 0 ? money(Math.max(0, fare(t, t.finishedAt) - t.promoDiscount)) : ""));
                    }
                }
                return ok("trips", trips);
            }
            case "/user/check_promo": {
                Double discount = promoCodes.get(String.valueOf(p.get("promo_code")).trim().toUpperCase(Locale.ROOT));
                return discount != null ? ok("promo_code", p.get("promo_code"), "discount", money(discount))
                        : fail(404, "This promo code is not valid.");
            }
            case "/user/apply_promo": {
                String code = String.valueOf(p.get("promo_code")).trim().toUpperCase(Locale.ROOT);
                Ride current = null;
                for (Ride t : rides) {
                    if (t.rider == a && t.status >= 1 && t.status <= 5 && t.type.equals("now")) {
                        current = t;
                    }
                }
                if (!promoCodes.containsKey(code) || current == null) {
                    return fail(404, "This promo code is not valid.");
                }
                current.promoCode = code;
                current.promoDiscount = promoCodes.get(code);
                return ok();
            }
            default:
                break;
        }
        if (r == null) {
            return fail(404, "Request ID not found");
        }
        switch (path) {
            case "/user/request_status":
                return status(r);
            case "/user/request_location":
                return ok("latitude", r.driverLat, "longitude", r.driverLng, "bearing", r.bearing,
                        "price", money(fare(r, r.finishedAt > 0 ? r.finishedAt : System.currentTimeMillis())));
            case "/user/request_path": {
                List<Object> points = new ArrayList<>();
                for (double[] point : r.path) {
                    points.add(Json.obj("latitude", point[0], "longitude", point[1]));
                }
                return ok("locations", points);
            }
            case "/user/cancel_request":
                if (r.status >= 6) {
                    return fail(409, "This request has already ended.");
                }
                if (r.status >= 2) {
                    a.pendingDebt += CANCELLATION_FEE;
                }
                r.status = 9;
                return ok();
            case "/user/add_destination":
                r.destAddress = String.valueOf(p.get("dest_address"));
                return ok();
            case "/user/payment_mode":
                r.paymentMode = Integer.parseInt(p.get("cash_or_card"));
                return ok("payment_mode", r.paymentMode);
            case "/user/rating":
                if (r.status != 6 || r.rated) {
                    return fail(409, "This trip cannot be rated.");
                }
                r.rated = true;
                return ok();
            default:
                return null;
        }
    }

    private static List<Map<String, Object>> pages() {
        List<Map<String, Object>> pages = new ArrayList<>();
        String[][] table = {{"1", "Profile"}, {"3", "My bookings"}, {"4", "Payments"}, {"5", "History"}, {"6", "Referral"},
                {"2", "Terms of use"}, {"7", "Help"}};
        for (String[] row : table) {
            pages.add(Json.obj("id", Integer.parseInt(row[0]), "title", row[1], "icon", "",
                    "content", row[1] + ": how the service works and what riders agree to."));
        }
        return pages;
    }

    private Object login(Map<String, String> p) {
        Account a = null;
        String by = String.valueOf(p.get("login_by"));
        for (Account each : accounts) {
            if (by.equals("manual") ? each.email.equalsIgnoreCase(String.valueOf(p.get("email")))
                    : by.equals(each.loginBy) && each.socialId.equals(p.get("social_unique_id"))) {
                a = each;
            }
        }
        if (a == null && !by.equals("manual")) {
            return fail(404, "O social unique id selecionado é inválido.");
        }
        if (a == null || (by.equals("manual") && !a.password.equals(p.get("password")))) {
            return fail(403, "Wrong e-mail or password.");
        }
        if (a.state == 450) {
            return fail(450, "This account is inactive.");
        }
        if (a.state == 453) {
            return fail(453, "This account is under analysis.");
        }
        newSession(a, p);
        return user(a);
    }

    private Object register(Map<String, String> p, Map<String, byte[]> files) {
        if (p.get("email") == null && p.get("device_token") != null) {
            Account a = session(p);
            if (a == null) {
                return fail(406, "Your session has ended. Sign in again.");
            }
            a.deviceToken = p.get("device_token");
            return ok();
        }
        String digits = String.valueOf(p.get("phone")).replaceAll("\\D", "");
        if (digits.length() < 11 || digits.length() > 14) {
            return fail(400, "Invalid Phone Number");
        }
        for (Account each : accounts) {
            if (each.email.equalsIgnoreCase(String.valueOf(p.get("email")))) {
                return fail(401, "This e-mail is already registered.");
            }
            if (each.phone.replaceAll("\\D", "").equals(digits)) {
                return fail(409, "Phone number already used.");
            }
        }
        Account a = addUser(String.valueOf(p.get("email")), String.valueOf(p.getOrDefault("password", "")),
                String.valueOf(p.get("first_name")), String.valueOf(p.get("last_name")));
        a.phone = p.get("phone");
        a.loginBy = String.valueOf(p.getOrDefault("login_by", "manual"));
        a.socialId = String.valueOf(p.getOrDefault("social_unique_id", ""));
        a.phoneVerified = false;
        if (files.containsKey("picture")) {
            pictures.put(a.id, files.get("picture"));
            a.picture = "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/pictures/" + a.id;
        }
        newSession(a, p);
        textCode(a);
        return user(a);
    }

    private Object applyReferral(Account a, Map<String, String> p) {
        if ("1".equals(p.get("is_skip"))) {
            return ok();
        }
        String code = String.valueOf(p.get("referral_code")).trim();
        for (Account each : accounts) {
            if (each != a && each.referralCode.equalsIgnoreCase(code)) {
                each.referralEarning += REFERRAL_BONUS;
                return ok();
            }
        }
        return fail(404, "This referral code is not valid.");
    }

    private Object addCard(Account a, Map<String, String> p) {
        String number = String.valueOf(p.get("card_number")).replaceAll("\\D", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (number.length() < 13 || number.length() > 19 || sum % 10 != 0) {
            return fail(400, "The card number is not valid.");
        }
        int month = Integer.parseInt(String.valueOf(p.get("card_expiration_month")).trim());
        int year = Integer.parseInt(String.valueOf(p.get("card_expiration_year")).trim());
        year = year < 100 ? year + 2000 : year;
        int nowMonth = Integer.parseInt(new SimpleDateFormat("yyyyMM", Locale.US).format(new Date()));
        if (month < 1 || month > 12 || year * 100 + month < nowMonth) {
            return fail(400, "The card has expired.");
        }
        String type = p.get("card_type") != null ? p.get("card_type") : number.startsWith("4") ? "Visa" : "MasterCard";
        putCard(a, number.substring(number.length() - 4), type);
        return ok("cards", a.cards);
    }
}
