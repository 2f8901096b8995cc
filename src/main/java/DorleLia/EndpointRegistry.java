/*
 * Builds a process-wide lookup table that maps a resource name to the relative URL path templates
 * used for each of its operations. The table is built once by initEndpoints and then read from the
 * public static field endpoints. The outer key is a lowercase resource name. The inner key is an
 * operation constant from sub (SELECT, INSERT, UPDATE or DELETE), and the value is an array of
 * path templates with no leading slash. Callers must run initEndpoints before reading endpoints,
 * because the field stays null until the whole table has been filled.
 */
package DorleLia;

import java.util.Hashtable;

/**
 * Holds only static state and the one method that fills it, so it is used without creating an
 * instance.
 */
public class EndpointRegistry {

    /**
     * Maps resource key to operation to path templates, and is null until initEndpoints assigns
     * it. Reading it earlier, for example endpoints.get("payments"), throws NullPointerException.
     * Hashtable.get returns null for a resource key or an operation that was never put, so callers
     * must expect null for either lookup. Keys are case-sensitive, so "Payments" would not match
     * "payments".
     */
    public static Hashtable<String, Hashtable<sub, String[]>> endpoints;

    /**
     * Private monitor used only by initEndpoints; because it is private, no code outside this
     * class can hold it and delay the first build.
     */
    private final static Object lock = new Object();

    /**
     * Fills endpoints on the first call and does nothing on any call made while the field is
     * already non-null. It can be called from several places at startup without building the table
     * twice in sequence.
     */
    public static void initEndpoints() {
        // Unlocked first check, so calls made after the table exists skip the synchronized block.
        if (endpoints == null) {
            // Serializes first-time builders, so two threads that both saw null at the check above
            // take turns here.
            synchronized (lock) {
                // Second check under the lock: the thread that enters second finds the field
                // already set by the first and leaves without building again.
                if (endpoints == null) {

                    // Entries are put into this local table and assigned to the field only at the
                    // end. If anything throws partway through, endpoints stays null and a later
                    // call starts the build again from scratch.
                    Hashtable<String, Hashtable<sub, String[]>> r = new Hashtable<>();

                    // --- BANKACCOUNTS ---
                    Hashtable<sub, String[]> e_bankaccounts = new Hashtable<>();
                    // In many SELECT arrays in this method, index 0 is a list or search path and
                    // index 1 carries an {id} placeholder. The arrays vary in length, though, as
                    // the orders and gift card entries below show.
                    e_bankaccounts.put(sub.SELECT, new String[]{"bank-accounts", "bank-accounts/{id}"});
                    // This INSERT path is the same string as SELECT index 0, so the path alone
                    // cannot tell creating from listing; only the sub key separates them.
                    e_bankaccounts.put(sub.INSERT, new String[]{"bank-accounts"});
                    // The resource key drops the hyphen used in the path ("bank-accounts" becomes
                    // "bankaccounts"), so lookups must use the joined form.
                    r.put("bankaccounts", e_bankaccounts);
                    // --- TIMECARDS ---
                    Hashtable<sub, String[]> e_timecards = new Hashtable<>();
                    // Index 0 here is a search path rather than a plain collection path, unlike
                    // bank accounts above.
                    e_timecards.put(sub.SELECT, new String[]{"labor/timecards/search", "labor/timecards/{id}"});
                    e_timecards.put(sub.INSERT, new String[]{"labor/timecards"});
                    // UPDATE and DELETE below share one template, so the operation key is the only
                    // thing that tells them apart.
                    e_timecards.put(sub.UPDATE, new String[]{"labor/timecards/{id}"});
                    e_timecards.put(sub.DELETE, new String[]{"labor/timecards/{id}"});
                    // Timecards have entries for all four operations.
                    r.put("timecards", e_timecards);

                    // --- PAYMENTS ---
                    Hashtable<sub, String[]> e_payments = new Hashtable<>();
                    e_payments.put(sub.SELECT, new String[]{"payments", "payments/{id}"});
                    e_payments.put(sub.INSERT, new String[]{"payments"});
                    // UPDATE holds two templates here, a collection path and an {id} path. Code
                    // reading an UPDATE array cannot assume it has exactly one element.
                    e_payments.put(sub.UPDATE, new String[]{"payments", "payments/{id}"});
                    r.put("payments", e_payments);

                    // --- LOCATIONS ---
                    Hashtable<sub, String[]> e_locations = new Hashtable<>();
                    e_locations.put(sub.SELECT, new String[]{"locations", "locations/{id}"});
                    e_locations.put(sub.INSERT, new String[]{"locations"});
                    // Locations have no DELETE entry, so get(sub.DELETE) on this table returns
                    // null.
                    e_locations.put(sub.UPDATE, new String[]{"locations/{id}"});
                    r.put("locations", e_locations);

                    // --- REFUNDS ---
                    Hashtable<sub, String[]> e_refunds = new Hashtable<>();
                    e_refunds.put(sub.SELECT, new String[]{"refunds", "refunds/{id}"});
                    e_refunds.put(sub.INSERT, new String[]{"refunds"});
                    // Refunds have only SELECT and INSERT.
                    r.put("refunds", e_refunds);

                    // --- INVENTORY CHANGES ---
                    Hashtable<sub, String[]> e_inventorychanges = new Hashtable<>();
                    // The inventory change templates are batch paths with no placeholder, so
                    // SELECT has a single element and index 1 would be out of bounds.
                    e_inventorychanges.put(sub.SELECT, new String[]{"inventory/changes/batch-retrieve"});
                    // INSERT is a batch-create path, not the SELECT path reused.
                    e_inventorychanges.put(sub.INSERT, new String[]{"inventory/changes/batch-create"});
                    r.put("inventorychanges", e_inventorychanges);

                    // --- CATALOG ITEMS ---
                    Hashtable<sub, String[]> e_catalogitems = new Hashtable<>();
                    // Many catalog kinds below reuse these exact templates, so a path string alone
                    // cannot tell an item from a tax or a discount; only the resource key does.
                    e_catalogitems.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogitems.put(sub.INSERT, new String[]{"catalog/object"});
                    // UPDATE uses the same "catalog/object" path as INSERT, with no {id}, unlike
                    // most UPDATE entries elsewhere.
                    e_catalogitems.put(sub.UPDATE, new String[]{"catalog/object"});
                    // Only DELETE and SELECT index 1 carry {id} among the catalog templates.
                    e_catalogitems.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogitems", e_catalogitems);

                    // --- CATALOG ITEM VARIATIONS ---
                    Hashtable<sub, String[]> e_catalogitemvariations = new Hashtable<>();
                    // Each entry gets its own new array even when the contents match another kind.
                    // Changing one kind's array in place therefore leaves the others untouched.
                    e_catalogitemvariations.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogitemvariations.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogitemvariations.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogitemvariations.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogitemvariations", e_catalogitemvariations);

                    // --- CATALOG MODIFIERS ---
                    Hashtable<sub, String[]> e_catalogmodifiers = new Hashtable<>();
                    // Same four templates as catalog items and variations above.
                    e_catalogmodifiers.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogmodifiers.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogmodifiers.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogmodifiers.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogmodifiers", e_catalogmodifiers);

                    // --- CATALOG CATEGORIES ---
                    Hashtable<sub, String[]> e_catalogcategories = new Hashtable<>();
                    // Categories follow the shared catalog pattern.
                    e_catalogcategories.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogcategories.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogcategories.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogcategories.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogcategories", e_catalogcategories);

                    // --- CATALOG DISCOUNTS ---
                    Hashtable<sub, String[]> e_catalogdiscounts = new Hashtable<>();
                    // Discounts follow the shared catalog pattern.
                    e_catalogdiscounts.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogdiscounts.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogdiscounts.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogdiscounts.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogdiscounts", e_catalogdiscounts);

                    // --- CATALOG IMAGES ---
                    Hashtable<sub, String[]> e_catalogimages = new Hashtable<>();
                    // Images follow the shared catalog pattern.
                    e_catalogimages.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogimages.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogimages.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogimages.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogimages", e_catalogimages);

                    // --- CATALOG TAXES ---
                    Hashtable<sub, String[]> e_catalogtaxes = new Hashtable<>();
                    // Taxes follow the shared catalog pattern.
                    e_catalogtaxes.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogtaxes.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogtaxes.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogtaxes.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogtaxes", e_catalogtaxes);

                    // --- CATALOG MODIFIER LISTS ---
                    Hashtable<sub, String[]> e_catalogmodifierlists = new Hashtable<>();
                    // Modifier lists follow the shared catalog pattern.
                    e_catalogmodifierlists.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogmodifierlists.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogmodifierlists.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogmodifierlists.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogmodifierlists", e_catalogmodifierlists);

                    // --- CUSTOMERS ---
                    Hashtable<sub, String[]> e_customers = new Hashtable<>();
                    // Customers list through a search path at index 0, and an {id} path at index
                    // 1.
                    e_customers.put(sub.SELECT, new String[]{"customers/search", "customers/{id}"});
                    e_customers.put(sub.INSERT, new String[]{"customers"});
                    // UPDATE and DELETE share "customers/{id}".
                    e_customers.put(sub.UPDATE, new String[]{"customers/{id}"});
                    e_customers.put(sub.DELETE, new String[]{"customers/{id}"});
                    r.put("customers", e_customers);

                    // --- CARDS ---
                    Hashtable<sub, String[]> e_cards = new Hashtable<>();
                    e_cards.put(sub.SELECT, new String[]{"cards", "cards/{id}"});
                    // Cards have no UPDATE entry.
                    e_cards.put(sub.INSERT, new String[]{"cards"});
                    // Non-standard: disable is DELETE on a sub-resource URL
                    e_cards.put(sub.DELETE, new String[]{"cards/{id}/disable"});
                    // For cards, DELETE maps to a disable path with a trailing segment after {id},
                    // so the placeholder is not the last segment.
                    r.put("cards", e_cards);

                    // --- TEAMS ---
                    Hashtable<sub, String[]> e_teams = new Hashtable<>();
                    // The resource key is "teams" while the paths use "team-members", so the key
                    // cannot be derived from the path.
                    e_teams.put(sub.SELECT, new String[]{"team-members/search", "team-members/{id}"});
                    e_teams.put(sub.INSERT, new String[]{"team-members"});
                    e_teams.put(sub.UPDATE, new String[]{"team-members/{id}"});
                    // Team members have no DELETE entry.
                    r.put("teams", e_teams);

                    // --- ORDERS ---
                    Hashtable<sub, String[]> e_orders = new Hashtable<>();
                    // Neither SELECT template for orders has a placeholder; index 1 is a
                    // batch-retrieve path, not an {id} path.
                    e_orders.put(sub.SELECT, new String[]{"orders/search", "orders/batch-retrieve"});
                    r.put("orders", e_orders);

                    // --- ORDER ENTRIES ---
                    Hashtable<sub, String[]> e_orderentries = new Hashtable<>();
                    // Order entries have a single SELECT template, so index 1 would be out of
                    // bounds.
                    e_orderentries.put(sub.SELECT, new String[]{"orders/search"});
                    r.put("orderentries", e_orderentries);

                    // --- ORDER ITEMS ---
                    Hashtable<sub, String[]> e_orderitems = new Hashtable<>();
                    // Order items use the same two SELECT templates as orders.
                    e_orderitems.put(sub.SELECT, new String[]{"orders/search", "orders/batch-retrieve"});
                    r.put("orderitems", e_orderitems);

                    // --- ORDER DISCOUNTS ---
                    Hashtable<sub, String[]> e_orderdiscounts = new Hashtable<>();
                    // Order discounts use the same two SELECT templates as orders.
                    e_orderdiscounts.put(sub.SELECT, new String[]{"orders/search", "orders/batch-retrieve"});
                    r.put("orderdiscounts", e_orderdiscounts);

                    // --- ORDER TAXES ---
                    Hashtable<sub, String[]> e_ordertaxes = new Hashtable<>();
                    // Order taxes use the same two SELECT templates as orders.
                    e_ordertaxes.put(sub.SELECT, new String[]{"orders/search", "orders/batch-retrieve"});
                    r.put("ordertaxes", e_ordertaxes);

                    // --- MERCHANTS ---
                    Hashtable<sub, String[]> e_merchants = new Hashtable<>();
                    // Merchants are read-only here, with only a SELECT entry.
                    e_merchants.put(sub.SELECT, new String[]{"merchants", "merchants/{id}"});
                    r.put("merchants", e_merchants);

                    // --- PAYOUTS ---
                    Hashtable<sub, String[]> e_payouts = new Hashtable<>();
                    // Payouts are read-only here, with only a SELECT entry.
                    e_payouts.put(sub.SELECT, new String[]{"payouts", "payouts/{id}"});
                    r.put("payouts", e_payouts);

                    // --- PAYOUT ENTRIES ---
                    Hashtable<sub, String[]> e_payoutentries = new Hashtable<>();
                    // The placeholder is {payoutid}, not {id}. Placeholder names vary across this
                    // table ({id}, {payoutid}, {locationid}, {key}, and others), so code that
                    // fills them must handle each name.
                    e_payoutentries.put(sub.SELECT, new String[]{"payouts/{payoutid}/payout-entries"});
                    r.put("payoutentries", e_payoutentries);

                    // --- SITES ---
                    Hashtable<sub, String[]> e_sites = new Hashtable<>();
                    // Sites have a single SELECT template with no placeholder.
                    e_sites.put(sub.SELECT, new String[]{"sites"});
                    r.put("sites", e_sites);

                    // --- CATALOG (top-level) ---
                    Hashtable<sub, String[]> e_catalog = new Hashtable<>();
                    // The catalog kind has only SELECT, with the same two templates the specific
                    // catalog kinds use.
                    e_catalog.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    r.put("catalog", e_catalog);

                    // --- CATALOG INFO ---
                    Hashtable<sub, String[]> e_cataloginfo = new Hashtable<>();
                    // Catalog info has a single path with no placeholder.
                    e_cataloginfo.put(sub.SELECT, new String[]{"catalog/info"});
                    r.put("cataloginfo", e_cataloginfo);

                    // --- SUBSCRIPTIONS ---
                    Hashtable<sub, String[]> e_subscriptions = new Hashtable<>();
                    // Subscriptions list through search and fetch one by {id}.
                    e_subscriptions.put(sub.SELECT, new String[]{"subscriptions/search", "subscriptions/{id}"});
                    e_subscriptions.put(sub.INSERT, new String[]{"subscriptions"});
                    e_subscriptions.put(sub.UPDATE, new String[]{"subscriptions/{id}"});
                    // Subscriptions have no DELETE entry.
                    r.put("subscriptions", e_subscriptions);

                    // --- BOOKINGS ---
                    Hashtable<sub, String[]> e_bookings = new Hashtable<>();
                    // Bookings list on the collection path rather than a search path.
                    e_bookings.put(sub.SELECT, new String[]{"bookings", "bookings/{id}"});
                    e_bookings.put(sub.INSERT, new String[]{"bookings"});
                    e_bookings.put(sub.UPDATE, new String[]{"bookings/{id}"});
                    // Bookings have no DELETE entry.
                    r.put("bookings", e_bookings);

                    // --- BUSINESS BOOKING PROFILE ---
                    Hashtable<sub, String[]> e_businessbookingprofile = new Hashtable<>();
                    // The business booking profile has a single template with no placeholder.
                    e_businessbookingprofile.put(sub.SELECT, new String[]{"bookings/business-booking-profile"});
                    r.put("businessbookingprofile", e_businessbookingprofile);

                    // --- LOCATION BOOKING PROFILES ---
                    Hashtable<sub, String[]> e_locationbookingprofiles = new Hashtable<>();
                    // Index 1 uses {locationid} instead of {id}.
                    e_locationbookingprofiles.put(sub.SELECT, new String[]{"bookings/location-booking-profiles", "bookings/location-booking-profiles/{locationid}"});
                    r.put("locationbookingprofiles", e_locationbookingprofiles);

                    // --- TEAM MEMBER BOOKING PROFILES ---
                    Hashtable<sub, String[]> e_teammemberbookingprofiles = new Hashtable<>();
                    // Index 1 uses {teammemberid} instead of {id}.
                    e_teammemberbookingprofiles.put(sub.SELECT, new String[]{"bookings/team-member-booking-profiles", "bookings/team-member-booking-profiles/{teammemberid}"});
                    r.put("teammemberbookingprofiles", e_teammemberbookingprofiles);

                    // --- SEARCH AVAILABILITY ---
                    Hashtable<sub, String[]> e_searchavailability = new Hashtable<>();
                    // Availability search has SELECT only, with a single template.
                    e_searchavailability.put(sub.SELECT, new String[]{"bookings/availability/search"});
                    r.put("searchavailability", e_searchavailability);

                    // --- INVOICES ---
                    Hashtable<sub, String[]> e_invoices = new Hashtable<>();
                    // Invoices list through search and fetch by {id}.
                    e_invoices.put(sub.SELECT, new String[]{"invoices/search", "invoices/{id}"});
                    e_invoices.put(sub.INSERT, new String[]{"invoices"});
                    e_invoices.put(sub.UPDATE, new String[]{"invoices/{id}"});
                    // UPDATE and DELETE share "invoices/{id}".
                    e_invoices.put(sub.DELETE, new String[]{"invoices/{id}"});
                    r.put("invoices", e_invoices);

                    // --- GIFT CARDS ---
                    Hashtable<sub, String[]> e_giftcards = new Hashtable<>();
                    // Gift card SELECT holds four templates; indexes 2 and 3 are lookup paths with
                    // no placeholder.
                    e_giftcards.put(sub.SELECT, new String[]{"gift-cards", "gift-cards/{id}", "gift-cards/from-gan", "gift-cards/from-nonce"});
                    // Gift cards have no UPDATE or DELETE entry.
                    e_giftcards.put(sub.INSERT, new String[]{"gift-cards"});
                    r.put("giftcards", e_giftcards);

                    // --- GIFT CARD ACTIVITIES ---
                    Hashtable<sub, String[]> e_giftcardactivities = new Hashtable<>();
                    e_giftcardactivities.put(sub.SELECT, new String[]{"gift-cards/activities"});
                    // SELECT and INSERT share one path here.
                    e_giftcardactivities.put(sub.INSERT, new String[]{"gift-cards/activities"});
                    r.put("giftcardactivities", e_giftcardactivities);

                    // --- PAYMENT LINKS ---
                    Hashtable<sub, String[]> e_paymentlinks = new Hashtable<>();
                    // Payment links nest under an "online-checkout" prefix that the resource key
                    // leaves out.
                    e_paymentlinks.put(sub.SELECT, new String[]{"online-checkout/payment-links", "online-checkout/payment-links/{id}"});
                    e_paymentlinks.put(sub.INSERT, new String[]{"online-checkout/payment-links"});
                    e_paymentlinks.put(sub.UPDATE, new String[]{"online-checkout/payment-links/{id}"});
                    // UPDATE and DELETE share the {id} template.
                    e_paymentlinks.put(sub.DELETE, new String[]{"online-checkout/payment-links/{id}"});
                    r.put("paymentlinks", e_paymentlinks);

                    // --- CUSTOMER GROUPS ---
                    Hashtable<sub, String[]> e_customergroups = new Hashtable<>();
                    // Customer groups nest under "customers/" in the path but have their own key,
                    // separate from "customers".
                    e_customergroups.put(sub.SELECT, new String[]{"customers/groups", "customers/groups/{id}"});
                    e_customergroups.put(sub.INSERT, new String[]{"customers/groups"});
                    e_customergroups.put(sub.UPDATE, new String[]{"customers/groups/{id}"});
                    // UPDATE and DELETE share the {id} template.
                    e_customergroups.put(sub.DELETE, new String[]{"customers/groups/{id}"});
                    r.put("customergroups", e_customergroups);

                    // --- SUBSCRIPTION EVENTS ---
                    Hashtable<sub, String[]> e_subscriptionevents = new Hashtable<>();
                    // Subscription events need {subscriptionid} filled before the path is usable.
                    e_subscriptionevents.put(sub.SELECT, new String[]{"subscriptions/{subscriptionid}/events"});
                    r.put("subscriptionevents", e_subscriptionevents);

                    // --- DEVICE CODES ---
                    Hashtable<sub, String[]> e_devicecodes = new Hashtable<>();
                    // Device codes list and fetch by {id}.
                    e_devicecodes.put(sub.SELECT, new String[]{"devices/codes", "devices/codes/{id}"});
                    e_devicecodes.put(sub.INSERT, new String[]{"devices/codes"});
                    // Device codes have only SELECT and INSERT.
                    r.put("devicecodes", e_devicecodes);

                    // --- VENDORS ---
                    Hashtable<sub, String[]> e_vendors = new Hashtable<>();
                    e_vendors.put(sub.SELECT, new String[]{"vendors/search", "vendors/{id}"});
                    // Vendors create through a "create" path instead of the bare collection path.
                    e_vendors.put(sub.INSERT, new String[]{"vendors/create"});
                    e_vendors.put(sub.UPDATE, new String[]{"vendors/{id}"});
                    // Vendors have no DELETE entry.
                    r.put("vendors", e_vendors);

                    // --- BREAK TYPES ---
                    Hashtable<sub, String[]> e_breaktypes = new Hashtable<>();
                    // Break types list on the collection path and fetch by {id}.
                    e_breaktypes.put(sub.SELECT, new String[]{"labor/break-types", "labor/break-types/{id}"});
                    e_breaktypes.put(sub.INSERT, new String[]{"labor/break-types"});
                    e_breaktypes.put(sub.UPDATE, new String[]{"labor/break-types/{id}"});
                    // UPDATE and DELETE share the {id} template.
                    e_breaktypes.put(sub.DELETE, new String[]{"labor/break-types/{id}"});
                    r.put("breaktypes", e_breaktypes);

                    // --- WORKWEEK CONFIGS ---
                    Hashtable<sub, String[]> e_workweekconfigs = new Hashtable<>();
                    // Workweek configs have SELECT and UPDATE only.
                    e_workweekconfigs.put(sub.SELECT, new String[]{"labor/workweek-configs", "labor/workweek-configs/{id}"});
                    e_workweekconfigs.put(sub.UPDATE, new String[]{"labor/workweek-configs/{id}"});
                    r.put("workweekconfigs", e_workweekconfigs);

                    // --- CHECKOUT LOCATION SETTINGS ---
                    Hashtable<sub, String[]> e_checkoutlocationsettings = new Hashtable<>();
                    // The one SELECT template needs {locationid}, and UPDATE reuses the identical
                    // path.
                    e_checkoutlocationsettings.put(sub.SELECT, new String[]{"online-checkout/location-settings/{locationid}"});
                    e_checkoutlocationsettings.put(sub.UPDATE, new String[]{"online-checkout/location-settings/{locationid}"});
                    r.put("checkoutlocationsettings", e_checkoutlocationsettings);

                    // --- CHECKOUT MERCHANT SETTINGS ---
                    Hashtable<sub, String[]> e_checkoutmerchantsettings = new Hashtable<>();
                    // Merchant checkout settings have SELECT only, with no placeholder.
                    e_checkoutmerchantsettings.put(sub.SELECT, new String[]{"online-checkout/merchant-settings"});
                    r.put("checkoutmerchantsettings", e_checkoutmerchantsettings);

                    // --- BANK ACCOUNT BY V1 ID ---
                    Hashtable<sub, String[]> e_bankaccountbyv1id = new Hashtable<>();
                    // The placeholder here is {v1bankaccountid}.
                    e_bankaccountbyv1id.put(sub.SELECT, new String[]{"bank-accounts/by-v1-id/{v1bankaccountid}"});
                    r.put("bankaccountbyv1id", e_bankaccountbyv1id);

                    // --- DEVICES ---
                    Hashtable<sub, String[]> e_devices = new Hashtable<>();
                    // Devices are read-only here.
                    e_devices.put(sub.SELECT, new String[]{"devices", "devices/{id}"});
                    r.put("devices", e_devices);

                    // --- CHANNELS ---
                    Hashtable<sub, String[]> e_channels = new Hashtable<>();
                    // Channels are read-only here.
                    e_channels.put(sub.SELECT, new String[]{"channels", "channels/{id}"});
                    r.put("channels", e_channels);

                    // --- TERMINAL CHECKOUTS ---
                    Hashtable<sub, String[]> e_terminalcheckouts = new Hashtable<>();
                    // Terminal checkouts list through search and fetch by {id}.
                    e_terminalcheckouts.put(sub.SELECT, new String[]{"terminals/checkouts/search", "terminals/checkouts/{id}"});
                    e_terminalcheckouts.put(sub.INSERT, new String[]{"terminals/checkouts"});
                    // Terminal checkouts have only SELECT and INSERT.
                    r.put("terminalcheckouts", e_terminalcheckouts);

                    // --- TERMINAL ACTIONS ---
                    Hashtable<sub, String[]> e_terminalactions = new Hashtable<>();
                    // Terminal actions follow the same search, {id} and create pattern as terminal
                    // checkouts.
                    e_terminalactions.put(sub.SELECT, new String[]{"terminals/actions/search", "terminals/actions/{id}"});
                    e_terminalactions.put(sub.INSERT, new String[]{"terminals/actions"});
                    r.put("terminalactions", e_terminalactions);

                    // --- TERMINAL REFUNDS ---
                    Hashtable<sub, String[]> e_terminalrefunds = new Hashtable<>();
                    // Terminal refunds follow the same pattern as terminal checkouts.
                    e_terminalrefunds.put(sub.SELECT, new String[]{"terminals/refunds/search", "terminals/refunds/{id}"});
                    e_terminalrefunds.put(sub.INSERT, new String[]{"terminals/refunds"});
                    r.put("terminalrefunds", e_terminalrefunds);

                    // --- DISPUTES ---
                    Hashtable<sub, String[]> e_disputes = new Hashtable<>();
                    // Disputes are read-only here.
                    e_disputes.put(sub.SELECT, new String[]{"disputes", "disputes/{id}"});
                    r.put("disputes", e_disputes);

                    // --- DISPUTE EVIDENCE ---
                    Hashtable<sub, String[]> e_disputeevidence = new Hashtable<>();
                    // Index 1 holds two placeholders, {disputeid} and {id}, so both must be filled
                    // for a single-item path.
                    e_disputeevidence.put(sub.SELECT, new String[]{"disputes/{disputeid}/evidence", "disputes/{disputeid}/evidence/{id}"});
                    // INSERT uses an "evidence-text" segment rather than the SELECT collection
                    // path.
                    e_disputeevidence.put(sub.INSERT, new String[]{"disputes/{disputeid}/evidence-text"});
                    // DELETE reuses SELECT index 1, with both placeholders.
                    e_disputeevidence.put(sub.DELETE, new String[]{"disputes/{disputeid}/evidence/{id}"});
                    r.put("disputeevidence", e_disputeevidence);

                    // --- BOOKING CUSTOM ATTRIBUTE DEFINITIONS ---
                    Hashtable<sub, String[]> e_bookingcustomattributedefinitions = new Hashtable<>();
                    // Booking custom attribute definitions are addressed by {key} rather than
                    // {id}.
                    e_bookingcustomattributedefinitions.put(sub.SELECT, new String[]{"bookings/custom-attribute-definitions", "bookings/custom-attribute-definitions/{key}"});
                    e_bookingcustomattributedefinitions.put(sub.INSERT, new String[]{"bookings/custom-attribute-definitions"});
                    e_bookingcustomattributedefinitions.put(sub.UPDATE, new String[]{"bookings/custom-attribute-definitions/{key}"});
                    // UPDATE and DELETE share the {key} template.
                    e_bookingcustomattributedefinitions.put(sub.DELETE, new String[]{"bookings/custom-attribute-definitions/{key}"});
                    r.put("bookingcustomattributedefinitions", e_bookingcustomattributedefinitions);

                    // --- BOOKING CUSTOM ATTRIBUTES ---
                    Hashtable<sub, String[]> e_bookingcustomattributes = new Hashtable<>();
                    // Both SELECT templates need {bookingid}; index 1 also needs {key}.
                    e_bookingcustomattributes.put(sub.SELECT, new String[]{"bookings/{bookingid}/custom-attributes", "bookings/{bookingid}/custom-attributes/{key}"});
                    // INSERT is a bulk path with no placeholders, unlike the other operations for
                    // this key.
                    e_bookingcustomattributes.put(sub.INSERT, new String[]{"bookings/custom-attributes/bulk-upsert"});
                    e_bookingcustomattributes.put(sub.UPDATE, new String[]{"bookings/{bookingid}/custom-attributes/{key}"});
                    // UPDATE and DELETE share the two-placeholder template.
                    e_bookingcustomattributes.put(sub.DELETE, new String[]{"bookings/{bookingid}/custom-attributes/{key}"});
                    r.put("bookingcustomattributes", e_bookingcustomattributes);

                    // --- LOYALTY ACCOUNTS ---
                    Hashtable<sub, String[]> e_loyaltyaccounts = new Hashtable<>();
                    // Loyalty accounts list through search and fetch by {id}.
                    e_loyaltyaccounts.put(sub.SELECT, new String[]{"loyalty/accounts/search", "loyalty/accounts/{id}"});
                    e_loyaltyaccounts.put(sub.INSERT, new String[]{"loyalty/accounts"});
                    // Loyalty accounts have only SELECT and INSERT.
                    r.put("loyaltyaccounts", e_loyaltyaccounts);

                    // --- LOYALTY REWARDS ---
                    Hashtable<sub, String[]> e_loyaltyrewards = new Hashtable<>();
                    // Loyalty rewards list through search and fetch by {id}.
                    e_loyaltyrewards.put(sub.SELECT, new String[]{"loyalty/rewards/search", "loyalty/rewards/{id}"});
                    e_loyaltyrewards.put(sub.INSERT, new String[]{"loyalty/rewards"});
                    // Loyalty rewards have a DELETE entry but no UPDATE entry.
                    e_loyaltyrewards.put(sub.DELETE, new String[]{"loyalty/rewards/{id}"});
                    r.put("loyaltyrewards", e_loyaltyrewards);

                    // --- LOYALTY PROMOTIONS ---
                    Hashtable<sub, String[]> e_loyaltypromotions = new Hashtable<>();
                    // Every promotion template needs {programid}; index 1 also needs {id}.
                    e_loyaltypromotions.put(sub.SELECT, new String[]{"loyalty/programs/{programid}/promotions", "loyalty/programs/{programid}/promotions/{id}"});
                    // INSERT reuses SELECT index 0.
                    e_loyaltypromotions.put(sub.INSERT, new String[]{"loyalty/programs/{programid}/promotions"});
                    r.put("loyaltypromotions", e_loyaltypromotions);

                    // --- SNIPPETS ---
                    Hashtable<sub, String[]> e_snippets = new Hashtable<>();
                    // SELECT, INSERT and DELETE all map to the same path, so the sub key alone
                    // decides the operation.
                    e_snippets.put(sub.SELECT, new String[]{"sites/{siteid}/snippet"});
                    e_snippets.put(sub.INSERT, new String[]{"sites/{siteid}/snippet"});
                    e_snippets.put(sub.DELETE, new String[]{"sites/{siteid}/snippet"});
                    r.put("snippets", e_snippets);

                    // --- WAGE SETTINGS ---
                    Hashtable<sub, String[]> e_wagesettings = new Hashtable<>();
                    // SELECT and UPDATE share the {teammemberid} path.
                    e_wagesettings.put(sub.SELECT, new String[]{"team-members/{teammemberid}/wage-setting"});
                    e_wagesettings.put(sub.UPDATE, new String[]{"team-members/{teammemberid}/wage-setting"});
                    r.put("wagesettings", e_wagesettings);

                    // --- INVENTORY COUNTS ---
                    Hashtable<sub, String[]> e_inventorycounts = new Hashtable<>();
                    // Inventory counts have a single batch template.
                    e_inventorycounts.put(sub.SELECT, new String[]{"inventory/counts/batch-retrieve"});
                    r.put("inventorycounts", e_inventorycounts);

                    // --- INVENTORY ADJUSTMENTS ---
                    Hashtable<sub, String[]> e_inventoryadjustments = new Hashtable<>();
                    // Inventory adjustments are fetched by {id} only, so SELECT index 0 already
                    // holds the placeholder.
                    e_inventoryadjustments.put(sub.SELECT, new String[]{"inventory/adjustments/{id}"});
                    r.put("inventoryadjustments", e_inventoryadjustments);

                    // --- INVENTORY PHYSICAL COUNTS ---
                    Hashtable<sub, String[]> e_inventoryphysicalcounts = new Hashtable<>();
                    // Inventory physical counts are fetched by {id} only.
                    e_inventoryphysicalcounts.put(sub.SELECT, new String[]{"inventory/physical-counts/{id}"});
                    r.put("inventoryphysicalcounts", e_inventoryphysicalcounts);

                    // --- INVENTORY TRANSFERS ---
                    Hashtable<sub, String[]> e_inventorytransfers = new Hashtable<>();
                    // Inventory transfers are fetched by {id} only.
                    e_inventorytransfers.put(sub.SELECT, new String[]{"inventory/transfers/{id}"});
                    r.put("inventorytransfers", e_inventorytransfers);

                    // --- WEBHOOK SUBSCRIPTIONS ---
                    Hashtable<sub, String[]> e_webhooksubscriptions = new Hashtable<>();
                    // Webhook subscriptions have entries for all four operations.
                    e_webhooksubscriptions.put(sub.SELECT, new String[]{"webhooks/subscriptions", "webhooks/subscriptions/{id}"});
                    e_webhooksubscriptions.put(sub.INSERT, new String[]{"webhooks/subscriptions"});
                    e_webhooksubscriptions.put(sub.UPDATE, new String[]{"webhooks/subscriptions/{id}"});
                    // UPDATE and DELETE share the {id} template.
                    e_webhooksubscriptions.put(sub.DELETE, new String[]{"webhooks/subscriptions/{id}"});
                    r.put("webhooksubscriptions", e_webhooksubscriptions);

                    // --- CATALOG PRICING RULES ---
                    Hashtable<sub, String[]> e_catalogpricingrules = new Hashtable<>();
                    // Pricing rules follow the shared catalog pattern.
                    e_catalogpricingrules.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogpricingrules.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogpricingrules.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogpricingrules.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogpricingrules", e_catalogpricingrules);

                    // --- CATALOG PRODUCT SETS ---
                    Hashtable<sub, String[]> e_catalogproductsets = new Hashtable<>();
                    // Product sets follow the shared catalog pattern.
                    e_catalogproductsets.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogproductsets.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogproductsets.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogproductsets.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogproductsets", e_catalogproductsets);

                    // --- CATALOG TIME PERIODS ---
                    Hashtable<sub, String[]> e_catalogtimeperiods = new Hashtable<>();
                    // Time periods follow the shared catalog pattern.
                    e_catalogtimeperiods.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogtimeperiods.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogtimeperiods.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogtimeperiods.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogtimeperiods", e_catalogtimeperiods);

                    // --- CATALOG MEASUREMENT UNITS ---
                    Hashtable<sub, String[]> e_catalogmeasurementunits = new Hashtable<>();
                    // Measurement units follow the shared catalog pattern.
                    e_catalogmeasurementunits.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogmeasurementunits.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogmeasurementunits.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogmeasurementunits.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogmeasurementunits", e_catalogmeasurementunits);

                    // --- CATALOG ITEM OPTIONS ---
                    Hashtable<sub, String[]> e_catalogitemoptions = new Hashtable<>();
                    // Item options follow the shared catalog pattern.
                    e_catalogitemoptions.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogitemoptions.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogitemoptions.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogitemoptions.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogitemoptions", e_catalogitemoptions);

                    // --- CATALOG ITEM OPTION VALUES ---
                    Hashtable<sub, String[]> e_catalogitemoptionvalues = new Hashtable<>();
                    // Item option values follow the shared catalog pattern.
                    e_catalogitemoptionvalues.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogitemoptionvalues.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogitemoptionvalues.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogitemoptionvalues.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogitemoptionvalues", e_catalogitemoptionvalues);

                    // --- CATALOG SUBSCRIPTION PLANS ---
                    Hashtable<sub, String[]> e_catalogsubscriptionplans = new Hashtable<>();
                    // Subscription plans follow the shared catalog pattern.
                    e_catalogsubscriptionplans.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogsubscriptionplans.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogsubscriptionplans.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogsubscriptionplans.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogsubscriptionplans", e_catalogsubscriptionplans);

                    // --- CATALOG SUBSCRIPTION PLAN VARIATIONS ---
                    Hashtable<sub, String[]> e_catalogsubscriptionplanvariations = new Hashtable<>();
                    // Subscription plan variations follow the shared catalog pattern.
                    e_catalogsubscriptionplanvariations.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogsubscriptionplanvariations.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogsubscriptionplanvariations.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogsubscriptionplanvariations.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogsubscriptionplanvariations", e_catalogsubscriptionplanvariations);

                    // --- CATALOG CUSTOM ATTRIBUTE DEFINITIONS ---
                    Hashtable<sub, String[]> e_catalogcustomattributedefinitions = new Hashtable<>();
                    // Catalog custom attribute definitions use the catalog object paths, not the
                    // bookings-style {key} paths.
                    e_catalogcustomattributedefinitions.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogcustomattributedefinitions.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogcustomattributedefinitions.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogcustomattributedefinitions.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogcustomattributedefinitions", e_catalogcustomattributedefinitions);

                    // --- CATALOG QUICK AMOUNTS SETTINGS ---
                    Hashtable<sub, String[]> e_catalogquickamountssettings = new Hashtable<>();
                    // Quick amounts settings follow the shared catalog pattern.
                    e_catalogquickamountssettings.put(sub.SELECT, new String[]{"catalog/search", "catalog/object/{id}"});
                    e_catalogquickamountssettings.put(sub.INSERT, new String[]{"catalog/object"});
                    e_catalogquickamountssettings.put(sub.UPDATE, new String[]{"catalog/object"});
                    e_catalogquickamountssettings.put(sub.DELETE, new String[]{"catalog/object/{id}"});
                    r.put("catalogquickamountssettings", e_catalogquickamountssettings);

                    // The field is assigned only after every entry is in place, so a call that
                    // finds it non-null skips the build. Nothing in this class replaces or clears
                    // the table after this point.
                    endpoints = r;
                }
            }
        }
    }
}
