// Stand-in for the host app's API: what the host gives to like or unlike a comment.
package com.ixvonex.extractor.base.ytb.model.param.comment

interface IRequestCommentLikeParam {
    val videoUrl: String
    val isLiked: Boolean
    val likeUrl: String
    val likeParam: String
    val likeTrackingParams: String
    val removeLikeUrl: String
    val removeLikeParam: String
    val removeLikeTrackingParams: String
}
