package common

/** The intent extra names that checkout screens share for the bought item and its subscription. */
object ExtraKeys {
    val subscriptionKey = "SUBSCRIPTION"
    @get:JvmName("getIsSubscriptionKey")
    val isSubscriptionKey = "IS_SUBSCRIPTION"
    val itemIdKey = "ITEM_ID"
    val itemTitleKey = "ITEM_TITLE"
    val itemTypeKey = "ITEM_TYPE"
    val couponCodeKey = "COUPON_CODE"
    val itemPriceKey = "ITEM_PRICE"
    val discountKey = "DISCOUNT"
    @get:JvmName("getIsFreeKey")
    val isFreeKey = "IS_FREE"
    @get:JvmName("getIsBundleKey")
    val isBundleKey = "IS_BUNDLE"
    val sourceKey = "SOURCE"
}
