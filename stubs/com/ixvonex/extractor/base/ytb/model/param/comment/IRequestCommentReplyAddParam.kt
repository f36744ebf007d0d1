// Stand-in for the host app's API: what the host gives to post a comment or reply on a video.
package com.ixvonex.extractor.base.ytb.model.param.comment

interface IRequestCommentReplyAddParam {
    val isComment: Boolean
    val videoUrl: String
    val replyUrl: String
    val replyParams: String
    val replyTrackingParams: String
    val commentText: String
}
