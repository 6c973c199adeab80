/*
 * Round-trips article-history and scene lists through FormatTranlate's string form and checks the
 * rebuilt beans. Besides field values, it checks that rebuilt objects compare equal to the
 * originals, which remove(article) and contains(scene) depend on. It also checks that an empty
 * string gives an empty list that accepts adds.
 */
package net.bellevik.www.utils;

import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.bean.ArticleListBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormatTranlateTest {

    @Test
    public void listsSurviveTheRoundTrip() {
        ArticleListBean.DataBean article = new ArticleListBean.DataBean();
        article.id = 7;
        article.title = "标题";
        article.resources = new ArticleListBean.ResourcesBean();
        article.resources.imgCollection = new String[]{"a.jpg", "b.jpg"};
        List<ArticleListBean.DataBean> history = FormatTranlate.String2HisList(
                FormatTranlate.HisList2String(new ArrayList<>(Arrays.asList(article, new ArticleListBean.DataBean(3)))));
        assertEquals(2, history.size());
        assertEquals("标题", history.get(0).title);
        // An array inside a nested bean must survive the conversion, not only top-level fields.
        assertArrayEquals(new String[]{"a.jpg", "b.jpg"}, history.get(0).resources.imgCollection);
        assertEquals(3, history.get(1).type);
        // remove finds the rebuilt copy equal to article by equals, taking the size from 2 to 1.
        history.remove(article);
        assertEquals(1, history.size());

        ArticleClasses.DataBean scene = new ArticleClasses.DataBean();
        scene.id = 12;
        scene.name = "要闻";
        scene.sort = 2;
        List<ArticleClasses.DataBean> scenes = FormatTranlate.String2SceneList(
                FormatTranlate.SceneList2String(Arrays.asList(scene)));
        assertEquals("要闻", scenes.get(0).name);
        assertEquals(2, scenes.get(0).sort);
        assertTrue(scenes.contains(scene));
    }

    @Test
    public void emptyStringGivesEmptyList() {
        assertTrue(FormatTranlate.String2HisList("").isEmpty());
        List<ArticleClasses.DataBean> scenes = FormatTranlate.String2SceneList("");
        assertTrue(scenes.isEmpty());
        // There is no assertion on the add: the test passes only if the list returned for "" is
        // mutable, because an immutable list would throw here.
        scenes.add(new ArticleClasses.DataBean());
    }
}
