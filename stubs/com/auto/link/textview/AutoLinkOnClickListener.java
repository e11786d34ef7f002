// Stand-in for armcha AutoLinkTextView's AutoLinkOnClickListener (com.luseen.autolinklibrary
// 0.3.0): not the real library; told which link of which mode was tapped.
package com.auto.link.textview;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
