/*
 * Converts fastjson objects from server responses into the app's model objects through static
 * methods. Most public converters catch any exception, log it and return null, so a bad or missing
 * required field makes the whole object null instead of throwing, and callers must handle null.
 * The meet converters build a BlogMeet or an ImgMeet, then reuse the user, category and location
 * converters for nested objects. Messages, private messages and comments reuse the user converter.
 * Two private helpers reformat server timestamps for display.
 */
package com.calratix.adoutian.model.dto;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.Book;
import com.calratix.adoutian.model.Cate;
import com.calratix.adoutian.model.Comment;
import com.calratix.adoutian.model.ImageData;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.LastPM;
import com.calratix.adoutian.model.LocationDetail;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.model.Movie;
import com.calratix.adoutian.model.PM;
import com.calratix.adoutian.model.SimpleLocation;
import com.calratix.adoutian.model.User;
import com.calratix.adoutian.model.UserMsg;
import com.calratix.adoutian.model.UserStat;
import com.calratix.adoutian.model.VlogData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TypeConverator {

    /**
     * Only "TEXT" builds a BlogMeet. Every other type is read as an image meet, whose imgs are
     * required. A missing type throws inside the try and yields null.
     */
    public static Meet initSingleMeetFromJson(JSONObject meetObj){
        try{
            String type = meetObj.getString("type");
            Meet meet;
            if(type.equals("TEXT")){
                BlogMeet blogMeet = new BlogMeet();
                blogMeet.setMeetId(meetObj.getString("id"));
                blogMeet.setType(type);
                blogMeet.setTitle(meetObj.getString("title"));
                blogMeet.setContent(meetObj.getString("content"));
                meet = blogMeet;
            }else{
                ImgMeet imgMeet = new ImgMeet();
                imgMeet.setMeetId(meetObj.getString("id"));
                imgMeet.setType(type);
                fillImgMeetFromJsonObject(imgMeet, meetObj);
                meet = imgMeet;
            }
            // getJSONObject yields null for an absent location, which initLocationFromJsonObject
            // turns into a null location, not an error.
            meet.setLocation(initLocationFromJsonObject(meetObj.getJSONObject("location")));
            // The creation time is stored as the raw server string, not reformatted.
            meet.setCreateAt(meetObj.getString("create_time"));
            return meet;
        }catch (Exception ex){
            Log.e("TAG","initSingleMeetFromJson error: ",ex);
            return null;
        }
    }

    /**
     * Reads a wrapper of the form {meet: {...}, cate: {...}}. Only "IMAGE" builds an ImgMeet here,
     * and every other non-null type builds a BlogMeet. initSingleMeetFromJson defaults the other
     * way, so a type that is neither TEXT nor IMAGE is an image meet there and a blog meet here.
     */
    public static Meet initMeetFromJsonObject(JSONObject meetInfo){
        try{
            JSONObject meetObj = meetInfo.getJSONObject("meet");
            String type = meetObj.getString("type");
            Meet meet;
            if(type.equals("IMAGE")){
                ImgMeet imgMeet = new ImgMeet();
                imgMeet.setMeetId(meetObj.getString("id"));
                imgMeet.setType(type);
                imgMeet.setDesc(meetObj.getString("desc"));
                imgMeet.setCommentCount(meetObj.getInteger("comment_count"));
                imgMeet.setLikedCount(meetObj.getInteger("liked_count"));
                imgMeet.setLiked(meetObj.getBoolean("liked"));
                imgMeet.setHumanTime(meetObj.getString("human_time"));
                fillImgMeetFromJsonObject(imgMeet, meetObj);
                // The category comes from the wrapper, beside meet, while the author and the
                // location come from inside meet.
                JSONObject cateObj = meetInfo.getJSONObject("cate");
                Cate cate = initCateFromJsonObject(cateObj);
                imgMeet.setCate(cate);
                JSONObject userObj = meetObj.getJSONObject("author_info");
                // A broken author_info gives a null author but keeps the meet, because
                // initUserFromJsonObject catches its own errors.
                User user = initUserFromJsonObject(userObj);
                imgMeet.setAuthor(user);
                LocationDetail locationDetail = initLocationFromJsonObject(meetObj.getJSONObject("location"));
                imgMeet.setLocation(locationDetail);
                meet = imgMeet;
            }else{
                BlogMeet blogMeet = new BlogMeet();
                blogMeet.setMeetId(meetObj.getString("id"));
                blogMeet.setType(type);
                blogMeet.setTitle(meetObj.getString("title"));
                blogMeet.setContent(meetObj.getString("content"));
                blogMeet.setCommentCount(meetObj.getInteger("comment_count"));
                blogMeet.setLikedCount(meetObj.getInteger("liked_count"));
                blogMeet.setLiked(meetObj.getBoolean("liked"));
                blogMeet.setHumanTime(meetObj.getString("human_time"));
                JSONObject cateObj = meetInfo.getJSONObject("cate");
                Cate cate = initCateFromJsonObject(cateObj);
                blogMeet.setCate(cate);
                JSONObject userObj = meetObj.getJSONObject("author_info");
                User user = initUserFromJsonObject(userObj);
                blogMeet.setAuthor(user);
                LocationDetail locationDetail = initLocationFromJsonObject(meetObj.getJSONObject("location"));
                blogMeet.setLocation(locationDetail);
                meet = blogMeet;
            }
            // A missing book or movie stays null.
            meet.setBook(Book.initFromJSON(meetObj.getJSONObject("book")));
            meet.setMovie(Movie.initFromJSON(meetObj.getJSONObject("movie")));
            meet.setCreateAt(meetObj.getString("create_time"));
            return meet;
        }catch (Exception ex){
            Log.e("TAG","initMeetFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * Reads the images, imgs: [{img_id, width, height}] in posting order, and, when subtype is 1
     * (a video), the vlogUrl. A missing imgs throws to the caller's try. A missing width or height
     * becomes 0, which the views treat as unknown.
     */
    private static void fillImgMeetFromJsonObject(ImgMeet imgMeet, JSONObject meetObj){
        List<ImageData> imgs = new ArrayList<>();
        JSONArray imgArray = meetObj.getJSONArray("imgs");
        for(int i = 0; i < imgArray.size(); i++){
            JSONObject imgObj = imgArray.getJSONObject(i);
            ImageData imageData = new ImageData();
            imageData.setImgUrl(imgObj.getString("img_id"));
            imageData.setWidth(imgObj.getIntValue("width"));
            imageData.setHeight(imgObj.getIntValue("height"));
            imgs.add(imageData);
        }
        imgMeet.setImgs(imgs);
        imgMeet.setSubtype(meetObj.getIntValue("subtype"));
        if(imgMeet.isVideo()){
            imgMeet.setVlogData(new VlogData(meetObj.getString("vlogUrl")));
        }
    }

    /**
     * A null userObj throws inside the try and yields null, so a missing nested user simply
     * becomes a null user for the caller.
     */
    public static User initUserFromJsonObject(JSONObject userObj){
        try{
            User user = new User();
            user.setAvatar(userObj.getString("user_avatar"));
            user.setUserId(userObj.getLong("user_id"));
            user.setUserName(userObj.getString("user_name"));
            return user;
        }catch (Exception ex){
            Log.e("TAG","initUserFromJsonObject error: ",ex);
            return null;
        }

    }

    /**
     * Builds a category with three levels of tolerance. A failure in desc, name, id, last_img or
     * type makes the result null. A bad default flag is ignored. A failure in the favor fields is
     * only logged, and the category is still returned with whatever was set before the failure.
     */
    public static Cate initCateFromJsonObject(JSONObject cateObj){
        try{
            Cate cate = new Cate();
            cate.setDesc(cateObj.getString("desc"));
            cate.setName(cateObj.getString("name"));
            cate.setCateId(cateObj.getString("id"));
            cate.setLastImg(cateObj.getString("last_img"));
            if(cateObj.containsKey("owner_id")){
                long ownerId = cateObj.getLong("owner_id");
                cate.setOwnerId(ownerId);
                // isMine is fixed at parse time from what DataStorageCenter answers for this owner
                // id at that moment; without owner_id neither field is set.
                cate.setMine(DataStorageCenter.getInstance().isMySelf(ownerId));
            }
            cate.setType(cateObj.getString("type"));
            if(cateObj.containsKey("default")){
                try{
                    // A boolean default becomes 1 or 0; if it cannot be read as a boolean, the
                    // flag stays unset.
                    cate.setIsDefault(cateObj.getBoolean("default")?1:0);
                }catch (Exception x){};
            }
            try{
                cate.setFavorCount(cateObj.getInteger("favor_count"));
                cate.setMeetCount(cateObj.getInteger("meet_count"));
                cate.setFavor(cateObj.getBoolean("favor"));
            }catch (Exception ex){
                Log.e("TAG","get favor error",ex);
            }

            return cate;
        }catch (Exception ex){
            Log.e("TAG","initCateFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * A null object returns null without logging; a failure reading any field logs and returns
     * null.
     */
    public static LocationDetail initLocationFromJsonObject(JSONObject locationObj){
        if(locationObj==null){
            return null;
        }
        try{
            LocationDetail locationDetail = new LocationDetail();
            locationDetail.setAddress(locationObj.getString("address"));
            locationDetail.setLat(locationObj.getDouble("lat"));
            locationDetail.setLng(locationObj.getDouble("lng"));
            locationDetail.setProvince(locationObj.getString("province"));
            locationDetail.setCity(locationObj.getString("city"));
            locationDetail.setDistrict(locationObj.getString("district"));
            locationDetail.setStreetName(locationObj.getString("streetName"));
            locationDetail.setStreetNum(locationObj.getString("streetNum"));
            locationDetail.setRemark(locationObj.getString("remark"));
            locationDetail.setDate(locationObj.getString("date"));
            return locationDetail;
        }catch(Exception ex){
            Log.e("TAG","initLocationFromJsonObject error: ",ex);
            return null;
        }

    }

    public static SimpleLocation initSimpleLocationFromJsonObject(JSONObject locationObj){
        // Parsing is left entirely to SimpleLocation.initFromJSON.
        return SimpleLocation.initFromJSON(locationObj);
    }

    /**
     * The create time is cut to a day-only display string by toLocalDateTime, parent is always
     * empty, and a missing from_user gives a null sender.
     */
    public static UserMsg initUserMsgFromJsonObject(JSONObject msgObj){
        if(msgObj == null){
            return null;
        }
        try{
            UserMsg userMsg = new UserMsg();
            userMsg.setContent(msgObj.getString("content"));
            String createTime = msgObj.getString("create_time");
            userMsg.setCreateTime(toLocalDateTime(createTime));
            userMsg.setJumpId(msgObj.getString("jump_id"));
            userMsg.setMsgId(msgObj.getString("id"));
            userMsg.setMsgType(msgObj.getString("msg_type"));
            userMsg.setParent("");
            userMsg.setReaded(msgObj.getBoolean("readed"));
            userMsg.setFromUser(TypeConverator.initUserFromJsonObject(msgObj.getJSONObject("from_user")));
            return userMsg;
        }catch(Exception ex){
            Log.e("TAG","initUserMsgFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * Parses the server's 'T…Z' form and keeps only year, month and day. The Z is a quoted
     * literal, so parsing and formatting both use the device's default zone and the day is shown
     * as sent, with no shift. A null or unparseable value logs and returns an empty string.
     */
    private static  String toLocalDateTime(String dateTime) {
        try{
        SimpleDateFormat gmtFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = gmtFormatter.parse(dateTime);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            return sf.format(date);
        }catch (Exception ex){
            Log.e("TAG","ex is :"+ex);
        }
       return "";
    }

    /**
     * Parses the same form as toLocalDateTime, but adds a fixed 8*60*60*1000 = 28,800,000 ms
     * before formatting to minutes, whatever the device zone. A time of 23:30 in the input shows
     * as 07:30 on the next day. Failure gives an empty string.
     */
    private static  String toFullLocalDateTime(String dateTime) {
        try{
            SimpleDateFormat gmtFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date date = gmtFormatter.parse(dateTime);
            Date dateAfter = new Date(date.getTime()+8*60*60*1000);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sf.format(dateAfter);
        }catch (Exception ex){
            Log.e("TAG","ex is :"+ex);
        }
        return "";
    }
    /**
     * The message text comes from the nested pm object, and a missing pm throws and yields null;
     * update_time is kept unformatted as the human time.
     */
    public static LastPM initLastPmFromJsonObject(JSONObject object){
        if(object==null){
            return null;
        }
        try{
            LastPM lastPM = new LastPM();

            lastPM.setContent(object.getJSONObject("pm").getString("content"));
            lastPM.setPmId(object.getString("id"));
            lastPM.setWithUser(initUserFromJsonObject(object.getJSONObject("with_user")));
            lastPM.setHumanTime(object.getString("update_time"));
            return lastPM;
        }catch(Exception ex){
            Log.e("TAG","initLastPmFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * The three counts, avatar and name are read inside the outer try; isFavor is optional and may
     * arrive as a number or a boolean.
     */
    public static UserStat initUserStatFromJsonObject(JSONObject object){
        if(object == null){
            return null;
        }
        try{
            UserStat userStat = new UserStat();
            userStat.setCateCount(object.getInteger("cateCount"));
            userStat.setFootCount(object.getInteger("footCount"));
            userStat.setMeetCount(object.getInteger("meetCount"));
            userStat.setUserAvatar(object.getString("avatar"));
            userStat.setUserName(object.getString("name"));
            if(object.containsKey("isFavor")){
                try{
                    // Read as a number first; if that throws, it is read as a boolean and stored
                    // as 1 for true and 0 for false.
                    userStat.setIsFavor(object.getInteger("isFavor"));
                }catch (Exception x){
                    userStat.setIsFavor(object.getBoolean("isFavor")?1:0);
                }
            }
            return userStat;
        }catch (Exception ex){
            Log.e("TAG","initUserStatFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * The comment time goes through toFullLocalDateTime and the floor number is stored as text; a
     * broken author gives only a null author.
     */
    public static Comment initCommentFromJsonObject(JSONObject object){
        if(object == null){
            return null;
        }
        try{
            Comment comment = new Comment();
            comment.setCommId(object.getString("id"));
            comment.setMeetId(object.getString("meet_id"));
            comment.setContent(object.getString("content"));
            String dateStr = object.getString("comment_time");
            comment.setCommentTime(toFullLocalDateTime(dateStr));
            comment.setFloorNum(String.valueOf(object.getInteger("floor_num")));
            comment.setAuthor(initUserFromJsonObject(object.getJSONObject("author")));
            return comment;
        }catch (Exception ex){
            Log.e("TAG","initCommentFromJsonObject error: ",ex);
            return null;
        }
    }

    /**
     * Both users are parsed separately, each null on its own failure, and create_time is kept raw
     * as the human time.
     */
    public static PM initPMFromJsonObject(JSONObject object){
        if(object==null){
            return null;
        }
        try{
            PM pm = new PM();
            pm.setContent(object.getString("content"));
            pm.setPmId(object.getString("id"));
            pm.setHumanTime(object.getString("create_time"));
            pm.setFromUser(TypeConverator.initUserFromJsonObject(object.getJSONObject("from_user")));
            pm.setToUser(TypeConverator.initUserFromJsonObject(object.getJSONObject("to_user")));
            return pm;
        }catch (Exception ex){
            Log.e("TAG","initPMFromJsonObject error: ",ex);
            return null;
        }
    }

}
