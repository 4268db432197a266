// Stand-in for HTextView (com.hanks:htextview): the animation kinds; only EVAPORATE is used.
package com.hanks.htextview;

public enum HTextViewType { EVAPORATE }
