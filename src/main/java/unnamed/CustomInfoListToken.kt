package unnamed

import com.evlania.slide.model.CustomInfo

/**
 * Carries the List<CustomInfo> type for parsing the stored list in loadCustomApps.
 */
class CustomInfoListToken : lv1<List<CustomInfo>>()
