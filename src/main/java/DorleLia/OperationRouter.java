/*
 * Turns an operation name into a description of an HTTP request without sending anything.
 * isKnownOperation checks a name against a fixed list, and dispatch walks a chain of string
 * comparisons to one private method per operation. Each of those methods fills the caller's
 * RequestBuilder in the same way. It sets the HTTP verb, then builds the URL by appending a
 * resource path to the BASE_API_URL parameter, with path segments taken from other request
 * parameters. It may then register pairs that map result names to response field names. The only
 * shared state is the constant name array, so the static methods can be called in any order.
 */
package DorleLia;

public final class OperationRouter
{
    /**
     * Thirty-one names, one for each branch in dispatch. The list and the branch chain must be
     * kept in step. A name added here but not to dispatch passes isKnownOperation and then fails
     * in dispatch with the unknown-operation error.
     */
    private static final String[] operationNames =
    {
        "CancelTerminalAction", "CancelTerminalCheckout", "CancelTerminalRefund", "DismissTerminalAction",
        "DismissTerminalCheckout", "DismissTerminalRefund", "AcceptDispute", "SubmitEvidence",
        "DeleteSubscriptionAction", "ChangeBillingAnchorDate", "PauseSubscription", "ResumeSubscription",
        "SwapPlan", "RegisterDomain", "CancelBooking", "AccumulateLoyaltyPoints", "AdjustLoyaltyPoints",
        "CalculateLoyaltyPoints", "RedeemLoyaltyReward", "CancelLoyaltyPromotion", "LinkCustomerToGiftCard",
        "UnlinkCustomerFromGiftCard", "UpdateItemTaxes", "UpdateItemModifierLists", "StartTransferOrder",
        "ReceiveTransferOrder", "CancelTransferOrder", "DisableBankAccount", "CalculateOrder", "CloneOrder",
        "PayOrder"
    };

    /**
     * Returns true if the provided operation name is recognized by this connector.
     */
    public static boolean isKnownOperation(String operation)
    {
        // The answer comes only from membership in operationNames, not from the dispatch chain.
        // dispatch matches with StringUtils.isEqual instead, so whether the two checks accept
        // exactly the same spellings depends on those two StringUtils methods.
        return StringUtils.contains(operationNames, operation, true);
    }

    /**
     * Dispatches to the correct operation method. Throws a QueryException if an unknown operation name is
     * encountered.
     */
    public static void dispatch(RequestContext requestContext, String operationName, RequestBuilder requestBuilder)
        throws QueryException
    {
        // Comparisons run top to bottom and the first equal name wins; since all names are
        // distinct, their order only affects how many comparisons a late name such as PayOrder
        // costs (thirty-one). Each branch only configures requestBuilder and returns.
        if (StringUtils.isEqual(operationName, "CancelTerminalAction")) { cancelTerminalAction(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CancelTerminalCheckout")) { cancelTerminalCheckout(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CancelTerminalRefund")) { cancelTerminalRefund(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "DismissTerminalAction")) { dismissTerminalAction(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "DismissTerminalCheckout")) { dismissTerminalCheckout(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "DismissTerminalRefund")) { dismissTerminalRefund(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "AcceptDispute")) { acceptDispute(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "SubmitEvidence")) { submitEvidence(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "DeleteSubscriptionAction")) { deleteSubscriptionAction(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "ChangeBillingAnchorDate")) { changeBillingAnchorDate(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "PauseSubscription")) { pauseSubscription(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "ResumeSubscription")) { resumeSubscription(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "SwapPlan")) { swapPlan(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "RegisterDomain")) { registerDomain(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CancelBooking")) { cancelBooking(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "AccumulateLoyaltyPoints")) { accumulateLoyaltyPoints(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "AdjustLoyaltyPoints")) { adjustLoyaltyPoints(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CalculateLoyaltyPoints")) { calculateLoyaltyPoints(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "RedeemLoyaltyReward")) { redeemLoyaltyReward(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CancelLoyaltyPromotion")) { cancelLoyaltyPromotion(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "LinkCustomerToGiftCard")) { linkCustomerToGiftCard(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "UnlinkCustomerFromGiftCard")) { unlinkCustomerFromGiftCard(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "UpdateItemTaxes")) { updateItemTaxes(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "UpdateItemModifierLists")) { updateItemModifierLists(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "StartTransferOrder")) { startTransferOrder(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "ReceiveTransferOrder")) { receiveTransferOrder(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CancelTransferOrder")) { cancelTransferOrder(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "DisableBankAccount")) { disableBankAccount(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CalculateOrder")) { calculateOrder(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "CloneOrder")) { cloneOrder(requestContext, requestBuilder); }
        else if (StringUtils.isEqual(operationName, "PayOrder")) { payOrder(requestContext, requestBuilder); }
        else 
        {
            // Reached for any name that matches no branch, including a null name if isEqual treats
            // it as unequal. The name is placed into the message through the {0} placeholder.
            throw ErrorFactory.create(327682, StringUtils.format("Unknown operation: {0}", operationName), new Object[0]);
        }
    }

    /**
     * All terminal methods share one shape: POST to terminals/<collection>/<id>/<verb>, with a
     * single status mapping. For example, with a base ending in "/v2/" and id "A1", this gives
     * ".../v2/terminals/actions/A1/cancel". The id value is concatenated as is, with no encoding.
     */
    private static void cancelTerminalAction(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/actions/" + requestContext.getParameter("id") + "/cancel");
        requestBuilder.addMapping("CurrentStatus", "action_status");
    }

    /**
     * Differs from cancelTerminalAction only in the final path segment; both map CurrentStatus to
     * action_status.
     */
    private static void dismissTerminalAction(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/actions/" + requestContext.getParameter("id") + "/dismiss");
        requestBuilder.addMapping("CurrentStatus", "action_status");
    }

    /**
     * Same pattern on the checkouts collection, so the status mapping points at checkout_status
     * instead of action_status.
     */
    private static void cancelTerminalCheckout(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/checkouts/" + requestContext.getParameter("id") + "/cancel");
        requestBuilder.addMapping("CurrentStatus", "checkout_status");
    }

    private static void dismissTerminalCheckout(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/checkouts/" + requestContext.getParameter("id") + "/dismiss");
        requestBuilder.addMapping("CurrentStatus", "checkout_status");
    }

    /**
     * Refund variant of the pattern; the id parameter is again named "id", unlike the
     * entity-specific names used by the methods further down.
     */
    private static void cancelTerminalRefund(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/refunds/" + requestContext.getParameter("id") + "/cancel");
        requestBuilder.addMapping("CurrentStatus", "refund_status");
    }

    private static void dismissTerminalRefund(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "terminals/refunds/" + requestContext.getParameter("id") + "/dismiss");
        requestBuilder.addMapping("CurrentStatus", "refund_status");
    }

    /**
     * The path segment comes from the "disputeid" parameter. No mappings are added here, so the
     * builder keeps whatever result setup it already had.
     */
    private static void acceptDispute(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "disputes/" + requestContext.getParameter("disputeid") + "/accept");
    }

    private static void submitEvidence(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "disputes/" + requestContext.getParameter("disputeid") + "/submit-evidence");
    }

    /**
     * The only operation here that uses DELETE. Its URL needs two parameters: the subscription id
     * first, then the action id under its actions collection.
     */
    private static void deleteSubscriptionAction(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("DELETE");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "subscriptions/" + requestContext.getParameter("subscriptionid") + "/actions/" + requestContext.getParameter("actionid"));
    }

    /**
     * Like the dispute methods, this adds no mappings; only the verb and URL are set.
     */
    private static void changeBillingAnchorDate(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "subscriptions/" + requestContext.getParameter("subscriptionid") + "/billing-anchor");
    }

    /**
     * Pause and resume differ only in the last path segment and share the subscription_status
     * mapping.
     */
    private static void pauseSubscription(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "subscriptions/" + requestContext.getParameter("subscriptionid") + "/pause");
        requestBuilder.addMapping("CurrentStatus", "subscription_status");
    }

    private static void resumeSubscription(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "subscriptions/" + requestContext.getParameter("subscriptionid") + "/resume");
        requestBuilder.addMapping("CurrentStatus", "subscription_status");
    }

    /**
     * Maps the result name Status, not CurrentStatus as pause and resume do, although it reads the
     * same subscription_status field.
     */
    private static void swapPlan(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "subscriptions/" + requestContext.getParameter("subscriptionid") + "/swap-plan");
        requestBuilder.addMapping("Status", "subscription_status");
    }

    /**
     * Takes no path parameter; every call posts to the same fixed domains collection under the
     * base URL.
     */
    private static void registerDomain(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "apple-pay/domains");
        requestBuilder.addMapping("CurrentStatus", "status");
    }

    /**
     * Adds two mappings: booking_id for the result Id, and booking_status for CurrentStatus. The
     * order of the two addMapping calls is kept as written.
     */
    private static void cancelBooking(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "bookings/" + requestContext.getParameter("bookingid") + "/cancel");
        requestBuilder.addMapping("Id", "booking_id");
        requestBuilder.addMapping("CurrentStatus", "booking_status");
    }

    /**
     * Reads "accountid", the same parameter adjustLoyaltyPoints uses, but adds no mappings.
     */
    private static void accumulateLoyaltyPoints(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "loyalty/accounts/" + requestContext.getParameter("accountid") + "/accumulate");
    }

    /**
     * The mapped field names appear to be a flattened nested response: each one carries the
     * event_adjust_points_ prefix except event_id, which sits one level up.
     */
    private static void adjustLoyaltyPoints(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "loyalty/accounts/" + requestContext.getParameter("accountid") + "/adjust");
        requestBuilder.addMapping("EventId", "event_id");
        requestBuilder.addMapping("LoyaltyProgramId", "event_adjust_points_loyalty_program_id");
        requestBuilder.addMapping("Points", "event_adjust_points_points");
        requestBuilder.addMapping("Reason", "event_adjust_points_reason");
    }

    /**
     * Addressed by program rather than by account, and maps two point totals: points and
     * promotion_points.
     */
    private static void calculateLoyaltyPoints(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "loyalty/programs/" + requestContext.getParameter("programid") + "/calculate");
        requestBuilder.addMapping("Points", "points");
        requestBuilder.addMapping("PromotionPoints", "promotion_points");
    }

    /**
     * Uses the same flattening pattern as adjustLoyaltyPoints, with event_redeem_reward_ as the
     * prefix for the nested fields.
     */
    private static void redeemLoyaltyReward(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "loyalty/rewards/" + requestContext.getParameter("rewardid") + "/redeem");
        requestBuilder.addMapping("EventId", "event_id");
        requestBuilder.addMapping("LoyaltyProgramId", "event_redeem_reward_loyalty_program_id");
        requestBuilder.addMapping("RewardId", "event_redeem_reward_reward_id");
    }

    /**
     * Needs two parameters, programid and then promotionid, for the nested path
     * programs/<p>/promotions/<q>/cancel.
     */
    private static void cancelLoyaltyPromotion(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "loyalty/programs/" + requestContext.getParameter("programid") + "/promotions/" + requestContext.getParameter("promotionid") + "/cancel");
        requestBuilder.addMapping("Id", "loyalty_promotion_id");
        requestBuilder.addMapping("CurrentStatus", "loyalty_promotion_status");
    }

    /**
     * Link and unlink differ only in the final path segment. Neither one registers a mapping.
     */
    private static void linkCustomerToGiftCard(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "gift-cards/" + requestContext.getParameter("giftcardid") + "/link-customer");
    }

    private static void unlinkCustomerFromGiftCard(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "gift-cards/" + requestContext.getParameter("giftcardid") + "/unlink-customer");
    }

    /**
     * Takes no path parameter; the items to update are not part of the URL. This method and
     * updateItemModifierLists both map only updated_at.
     */
    private static void updateItemTaxes(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "catalog/update-item-taxes");
        requestBuilder.addMapping("UpdatedAt", "updated_at");
    }

    private static void updateItemModifierLists(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "catalog/update-item-modifier-lists");
        requestBuilder.addMapping("UpdatedAt", "updated_at");
    }

    /**
     * The three transfer-order methods share the transferorderid parameter and the
     * transfer_order_status mapping; they differ only in the last segment: start, receive or
     * cancel.
     */
    private static void startTransferOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "transfer-orders/" + requestContext.getParameter("transferorderid") + "/start");
        requestBuilder.addMapping("CurrentStatus", "transfer_order_status");
    }

    private static void receiveTransferOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "transfer-orders/" + requestContext.getParameter("transferorderid") + "/receive");
        requestBuilder.addMapping("CurrentStatus", "transfer_order_status");
    }

    private static void cancelTransferOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "transfer-orders/" + requestContext.getParameter("transferorderid") + "/cancel");
        requestBuilder.addMapping("CurrentStatus", "transfer_order_status");
    }

    /**
     * Reads the "bankaccountid" parameter and maps one status field.
     */
    private static void disableBankAccount(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "bank-accounts/" + requestContext.getParameter("bankaccountid") + "/disable");
        requestBuilder.addMapping("CurrentStatus", "bank_account_status");
    }

    /**
     * Maps fields from a flattened order object, each prefixed with order_. Each money total comes
     * as an amount and currency pair, so TotalTaxMoney becomes both order_total_tax_money_amount
     * and order_total_tax_money_currency.
     */
    private static void calculateOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "orders/calculate");
        requestBuilder.addMapping("LocationId", "order_location_id");
        requestBuilder.addMapping("State", "order_state");
        requestBuilder.addMapping("Version", "order_version");
        requestBuilder.addMapping("CreatedAt", "order_created_at");
        requestBuilder.addMapping("UpdatedAt", "order_updated_at");
        requestBuilder.addMapping("TotalTaxMoneyAmount", "order_total_tax_money_amount");
        requestBuilder.addMapping("TotalTaxMoneyCurrency", "order_total_tax_money_currency");
        requestBuilder.addMapping("TotalDiscountMoneyAmount", "order_total_discount_money_amount");
        requestBuilder.addMapping("TotalDiscountMoneyCurrency", "order_total_discount_money_currency");
        requestBuilder.addMapping("TotalTipMoneyAmount", "order_total_tip_money_amount");
        requestBuilder.addMapping("TotalTipMoneyCurrency", "order_total_tip_money_currency");
        requestBuilder.addMapping("TotalMoneyAmount", "order_total_money_amount");
        requestBuilder.addMapping("TotalMoneyCurrency", "order_total_money_currency");
        requestBuilder.addMapping("TotalServiceChargeMoneyAmount", "order_total_service_charge_money_amount");
        requestBuilder.addMapping("TotalServiceChargeMoneyCurrency", "order_total_service_charge_money_currency");
    }

    /**
     * Uses a fixed path with no order id in the URL, unlike payOrder, yet it maps the same two
     * results, order_id and order_state.
     */
    private static void cloneOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "orders/clone");
        requestBuilder.addMapping("OrderId", "order_id");
        requestBuilder.addMapping("State", "order_state");
    }

    /**
     * The order id comes from the "orderid" parameter and is placed between the orders collection
     * and the pay segment.
     */
    private static void payOrder(RequestContext requestContext, RequestBuilder requestBuilder) throws QueryException
    {
        requestBuilder.setMethod("POST");
        requestBuilder.setUrl(getBaseUrl(requestContext) + "orders/" + requestContext.getParameter("orderid") + "/pay");
        requestBuilder.addMapping("OrderId", "order_id");
        requestBuilder.addMapping("State", "order_state");
    }

    /**
     * Every URL in this class is this value followed directly by a relative path with no leading
     * slash. The parameter therefore needs its own trailing separator: a base ending in "/v2/"
     * gives "/v2/orders/clone", while a base without the final slash would run the two segments
     * together.
     */
    private static String getBaseUrl(RequestContext requestContext) throws QueryException
    {
        return requestContext.getParameter("BASE_API_URL");
    }
}
