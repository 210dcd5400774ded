/*
 * Feeds the model factories JSON written with single quotes and checks the objects they build:
 * full and single meets, categories, comments, messages and locations. json() swaps every single
 * quote for a double one before fastjson parses the text, so the test texts must hold no
 * apostrophe of their own. cateReadsOwnerAndOptionalKeys saves a user id first, because isMine
 * compares the category's owner_id with the stored user. The location test sends one
 * LocationDetail through toMap and the JSON parser, and through a Parcel, and expects the same
 * fields back both ways.
 */
package com.calratix.adoutian.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.model.dto.TypeConverator;
import com.calratix.adoutian.utils.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model parsers on JSON shaped like the server's answers (single quotes become double ones).
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Author block reused by several inputs; its user_id 7 matches the id saved in
     * cateReadsOwnerAndOptionalKeys.
     */
    private static final String USER = "{'user_id':7,'user_name':'me','user_avatar':'https://cdn/u.png'}";

    private static JSONObject json(String text) {
        return JSON.parseObject(text.replace('\'', '"'));
    }

    @Test
    public void fullVideoMeetReadsImagesVlogBookMovieLocationAndCate() {
        // IMAGE with subtype 1 and a vlogUrl comes back as an ImgMeet that reports isVideo; the
        // outer object carries the meet and its category side by side.
        Meet meet = Meet.initFullMeetFromJSON(json("{'meet':{'id':'m1','type':'IMAGE','desc':'d',"
                + "'imgs':[{'img_id':'https://cdn/a.png','width':300,'height':200},{'img_id':'https://cdn/b.png'}],"
                + "'subtype':1,'vlogUrl':'https://cdn/v.mp4','comment_count':2,'liked_count':3,'liked':true,"
                + "'human_time':'now','create_time':'2021-03-05T10:00:00Z','author_info':" + USER + ","
                + "'location':{'lat':31.2,'lng':121.4,'city':'上海市','district':'浦东新区','remark':'塔','date':'2021-03-05'},"
                + "'book':{'bookId':5,'name':'B'},'movie':{'movieId':6,'name':'M','category':'A','author':'X'}},"
                + "'cate':{'id':'c1','name':'N','type':'PRIVATE','last_img':'','favor_count':1,'meet_count':4,'favor':false}}"));

        assertFalse(meet.isBlog());
        assertTrue(meet.isVideo());
        ImgMeet imgMeet = (ImgMeet) meet;
        assertEquals("https://cdn/v.mp4", imgMeet.getVlogData().getVideoUrl());
        assertEquals(2, imgMeet.getImgs().size());
        assertEquals(200, imgMeet.getImgs().get(0).getHeight());
        // The second image has no width key, so the parser leaves the width at 0.
        assertEquals(0, imgMeet.getImgs().get(1).getWidth());
        assertEquals("B", meet.getBook().getName());
        assertEquals("M", meet.getMovie().getName());
        // addrToStr joins city, district and remark with no separator between them.
        assertEquals("上海市浦东新区塔", meet.getLocation().addrToStr());
        assertFalse(meet.getCate().isPublic());
        assertEquals(7, meet.getAuthor().getUserId());
        // getMonthId turns the ISO create time into year times 100 plus month, here 202103.
        assertEquals(202103, BaseUtils.getMonthId(meet.getCreateAt()));
    }

    @Test
    public void fullTextMeetLeavesOptionalPartsEmpty() {
        // TEXT yields a BlogMeet; with no location, book or movie keys there is no location, and
        // book and movie are null.
        Meet meet = Meet.initFullMeetFromJSON(json("{'meet':{'id':'m2','type':'TEXT','title':'','content':'hi',"
                + "'comment_count':0,'liked_count':0,'liked':false,'human_time':'now','author_info':" + USER + "},"
                + "'cate':{'id':'c2','name':'P','type':'PUBLIC','last_img':''}}"));

        assertTrue(meet.isBlog());
        assertEquals("hi", ((BlogMeet) meet).getContent());
        assertFalse(meet.isVideo());
        assertFalse(meet.hasLocation());
        assertNull(meet.getBook());
        assertNull(meet.getMovie());
        assertTrue(meet.getCate().isPublic());
    }

    @Test
    public void singleMeetBranchesOnTextAndNeedsImages() {
        // initSingleMeetFromJson reads a bare meet with no meet/cate wrapper, and branches on type
        // as the full parser does.
        Meet text = Meet.initSingleMeetFromJson(json("{'id':'s1','type':'TEXT','title':'t','content':'c',"
                + "'create_time':'2021-04-01T00:00:00Z'}"));
        Meet image = Meet.initSingleMeetFromJson(json("{'id':'s2','type':'IMAGE',"
                + "'imgs':[{'img_id':'https://cdn/a.png','width':1,'height':1}],'location':{'lat':1,'lng':2}}"));

        assertTrue(text.isBlog());
        assertEquals(202104, BaseUtils.getMonthId(text.getCreateAt()));
        assertFalse(image.isBlog());
        assertFalse(image.isVideo());
        // A location with only lat and lng is enough for hasLocation.
        assertTrue(image.hasLocation());
        assertEquals("https://cdn/a.png", ((ImgMeet) image).getImgs().get(0).getImgUrl());
        // An IMAGE meet with no imgs array is rejected with null rather than built with no images.
        assertNull(Meet.initSingleMeetFromJson(json("{'id':'s3','type':'IMAGE'}")));
    }

    @Test
    public void cateReadsOwnerAndOptionalKeys() {
        // Must run before parsing: the stored user id 7 is what owner_id is compared with to set
        // isMine.
        DataStorageCenter.getInstance().saveUserInfo("me", "", 7, "");
        Cate mine = Cate.initCateFromJsonObject(json("{'id':'c','name':'n','desc':'d','type':'PUBLIC','last_img':'',"
                + "'owner_id':7,'default':true,'owner':" + USER + "}"));
        Cate other = Cate.initCateFromJsonObject(json("{'id':'c','name':'n','type':'PRIVATE','owner_id':8,"
                + "'favor_count':3,'meet_count':4,'favor':true}"));

        assertTrue(mine.isMine());
        assertEquals("me", mine.getOwner().getUserName());
        // favor_count is missing from this input, so the count falls back to 0.
        assertEquals(0, mine.getFavorCount());
        assertFalse(other.isMine());
        // With no owner key the owner is null, while the rest of the category still parses.
        assertNull(other.getOwner());
        assertTrue(other.isFavor());
        // A null owner_id makes the whole category null.
        assertNull(Cate.initCateFromJsonObject(json("{'id':'c','type':'PUBLIC','owner_id':null}")));
    }

    @Test
    public void commentAndMessageFormatTheirTimes() {
        Comment comment = Comment.initCommentFromJsonObject(json("{'id':'k','meet_id':'m','content':'x',"
                + "'comment_time':'2021-03-05T23:30:00Z','author':" + USER + "}"));
        UserMsg msg = UserMsg.initUserMsgFromJsonObject(json("{'id':'g','content':'x','create_time':'2021-03-05T23:30:00Z',"
                + "'jump_id':'m','msg_type':'LIKE','readed':false,'from_user':" + USER + "}"));

        // The comment time is shown eight hours ahead of the UTC value, which moves 23:30 onto the
        // next day.
        assertEquals("2021-03-06 07:30", comment.getCommentTime());
        // With no floor key the floor number is the text "null", not a Java null.
        assertEquals("null", comment.getFloorNum());
        assertEquals("me", comment.getAuthor().getUserName());
        // The message shows only the day, in another pattern than the comment, and stays on the
        // UTC day.
        assertEquals("2021年03月05日", msg.getCreateTime());
        assertFalse(msg.getReaded());
        assertEquals("me", msg.getFromUser().getUserName());
    }

    @Test
    public void locationsSurviveThePostAndTheIntent() {
        LocationDetail location = new LocationDetail();
        location.setLat(31.2);
        location.setLng(121.4);
        location.setProvince("上海市");
        // An empty city must add nothing to addrToStr, leaving province, district and street.
        location.setCity("");
        location.setDistrict("黄浦区");
        location.setStreetName("南京东路");
        location.setCityCode("021");
        location.setDate("2021-03-05");

        // toMap is the form sent when posting; reading it back must keep the address parts and the
        // date.
        LocationDetail posted = TypeConvertor.initLocationFromJsonObject(new JSONObject(location.toMap()));
        assertEquals("上海市黄浦区南京东路", posted.addrToStr());
        assertEquals("2021-03-05", posted.getDate());
        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading; otherwise createFromParcel would
        // begin after the written data.
        parcel.setDataPosition(0);
        assertEquals(location.toMap(), LocationDetail.CREATOR.createFromParcel(parcel).toMap());
        // JSON without lat and lng gives null even when an address is present.
        assertNull(TypeConvertor.initLocationFromJsonObject(json("{'address':'a'}")));

        // The id key becomes the location id, and meetId names the meet that the point belongs to.
        SimpleLocation point = TypeConverator.initSimpleLocationFromJsonObject(json("{'id':'l1','lat':1.5,'lng':2.5,"
                + "'meetId':'m','img':'','text':'t'}"));
        assertEquals("l1", point.getLocationId());
        assertEquals("m", point.getMeetId());
        assertEquals(2.5, point.getLng(), 0);
    }
}
