// Stand-in for the host app's API: the comment type that comment requests hand back.
package com.ixvonex.extractor.base.ytb.model

interface ICommentItem
