package com.ixvonex.extractor.dex.ytb.parse.bean.comment

/** A comment's like or dislike button: the endpoint that sets it and the one that takes it back. */
class CommentAction {
    var type: String = ""
    var isToggled: Boolean = false
    var url: String = ""
    var params: String = ""
    var trackingParams: String = ""
    var removeUrl: String = ""
    var removeParams: String = ""
    var removeTrackingParams: String = ""
}
