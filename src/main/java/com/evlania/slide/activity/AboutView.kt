/*
 * A white full-screen column of four texts read from string resources, of which only the first and
 * the last react to taps. Neither tap changes anything here. Both post to EventBus's default bus
 * and leave the reaction to whichever subscriber is registered, so with none registered the back
 * text does nothing.
 */
package com.evlania.slide.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlania.slide.R
import org.greenrobot.eventbus.EventBus

/**
 * The about page of AboutComposeActivity: back posts NameEvent("about"), copy puts the author's
 * id on the clipboard and posts CopyEvent.
 */
@Composable
fun AboutView() {
    // Read during composition, since CompositionLocals can only be read there; the copy click uses
    // this captured value.
    val clipboard = LocalClipboardManager.current
    Column(Modifier.fillMaxSize().background(Color.White).padding(16.dp)) {
        // clickable comes before padding, so the padded area is part of the tap target.
        BasicText(stringResource(R.string.about_back), Modifier.clickable {
            EventBus.getDefault().post(AboutComposeActivity.NameEvent("about"))
        }.padding(8.dp))
        BasicText(stringResource(R.string.app_name), Modifier.padding(top = 24.dp), TextStyle(fontSize = 24.sp))
        BasicText(stringResource(R.string.about_desc), Modifier.padding(top = 8.dp))
        BasicText(stringResource(R.string.copy_contact), Modifier.clickable {
            clipboard.setText(AnnotatedString("demo_user"))
            EventBus.getDefault().post(AboutComposeActivity.CopyEvent())
        }.padding(top = 24.dp))
    }
}
