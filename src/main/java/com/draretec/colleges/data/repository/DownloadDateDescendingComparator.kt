/*
 * Orders downloaded files newest first by passing their download dates to compareValues in
 * reversed order.
 */
package com.draretec.colleges.data.repository

import com.draretec.colleges.data.models.DownloadedFile

class downloadDateDescendingComparator : Comparator<DownloadedFile> {
    override fun compare(a: DownloadedFile, b: DownloadedFile): Int {
        return compareValues(b.downloadDate, a.downloadDate)
    }
}
