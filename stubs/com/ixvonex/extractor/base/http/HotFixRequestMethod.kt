// Stand-in for the host app's API: the HTTP methods its engine offers.
package com.ixvonex.extractor.base.http

enum class HotFixRequestMethod { GET, POST }
