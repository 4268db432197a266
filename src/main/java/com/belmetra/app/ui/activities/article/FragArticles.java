package com.belmetra.app.ui.activities.article;

import com.belmetra.app.bean.Article;
import com.belmetra.app.ui.activities.TextListFrag;

import java.util.List;

import rx.Observable;

/**
 * Articles page of the detail screen: the titles of the app's articles.
 */
public class FragArticles extends TextListFrag<Article> {

    @Override
    protected Observable<List<Article>> load(int appId) {
        return api.getArticles(appId);
    }

    @Override
    protected String[] texts(Article article) {
        return new String[]{article.getTitle(), null};
    }
}
