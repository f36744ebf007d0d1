// Stand-in for the host app's API: what the host gives to post a comment or reply from a
// notification.
package com.ixvonex.extractor.base.ytb.model.param.notification

interface IRequestNotifyCommentReplyAddParam {
    val isComment: Boolean
    val videoUrl: String
    val commentText: String
    val replyUrl: String
    val replyParams: String
    val replyTrackingParams: String
}
