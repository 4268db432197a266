package com.belmetra.app.ui.activities.gift;

import com.belmetra.app.bean.Gift;
import com.belmetra.app.ui.activities.TextListFrag;

import java.util.List;

import rx.Observable;

/**
 * Gifts page of the detail screen: the app's gifts, name over content.
 */
public class FragGifts extends TextListFrag<Gift> {

    @Override
    protected Observable<List<Gift>> load(int appId) {
        return api.getGifts(appId);
    }

    @Override
    protected String[] texts(Gift gift) {
        return new String[]{gift.getName(), gift.getContent()};
    }
}
