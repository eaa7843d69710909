package unnamed

import com.evlania.slide.model.CustomInfo

/**
 * Carries the List<CustomInfo> type for parsing likeapps.json in loadSpecialApps.
 */
class LikeAppsListToken : lv1<List<CustomInfo>>()
