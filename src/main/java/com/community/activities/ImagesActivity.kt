/*
 * Pages through the ASSETS extra with ImageSliderAdapter, starting at the POSITION extra.
 */
package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapters.ImageSliderAdapter
import models.Asset

/** A message's images, one page each, opened at the one tapped. */
class ImagesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pager = ViewPager(this)
        pager.id = android.R.id.list
        setContentView(pager)
        // When the extra is missing, the pager gets an empty list.
        val assets = intent.getParcelableArrayListExtra<Asset>("ASSETS") ?: arrayListOf()
        pager.adapter = ImageSliderAdapter(this, assets)
        // A missing or negative position starts at the first page; for example, -1 becomes 0.
        pager.currentItem = intent.getIntExtra("POSITION", 0).coerceAtLeast(0)
    }
}
