/*
 * Holds one user's profile, serializable as a whole and returned by the user-info API calls.
 * Head-image entries start as remote URLs; resetHeadImage swaps one for a downloaded local path
 * and records local-to-remote in headImageMap, and getHeadImageUrl falls back to the remote URL
 * once that local file is gone. clone copies every list and nested entry so the copy can be edited
 * alone, and isNeedEdit tests whether image, gender and name are set.
 */
package com.cydelor.login;

import android.text.TextUtils;

import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    public static class Education {
        public String id;
        public String school;
        public String type;
        /**
         * Copies the three fields into a new Education without calling super.clone, so the class
         * needs no Cloneable.
         */
        @Override
        public Education clone(){
            Education education = new Education();
            education.id = this.id;
            education.school = this.school;
            education.type = this.type;
            return education;
        }
    }

    public static class Work {
        public String id;
        public String position;
        public String employer;
        @Override
        public Work clone(){
            Work work = new Work();
            work.id = this.id;
            work.position = this.position;
            work.employer = this.employer;
            return work;
        }
    }

    public static final int MAX_HEAD_IMAGE_NUM = 6;//最多6张图

    /** 性别 */
    public int gender;//type = int
    /** 用户ID*/
    public String uid = "";//type = string
    /** 登陆时Token */
    public String token;//type = string, 登陆时token;
    /** 用户昵称*/
    public String userName;//type = string, 用户昵称;
    /** 用户头像个数 */
    public int headImgNum;//type = int,用户头像个数
    /** 用户头像(string格式) JSON StringList */
    private List<String> headImage;//String, JSON List
    /**
     * Keys are local paths now in headImage and values are the remote URLs they replaced; the
     * field is final, so clone fills it with putAll.
     */
    public final HashMap<String, String> headImageMap = new HashMap<>();
    /** 用户图墙 */
    private List<String> gallery;//String,

    /** 用户生日 */
    public long birthTime = Long.MIN_VALUE;
    /** 用户title */
    public String description;//String, 用户title;
    /** 距离 */
    public long distance = -1;
    /** 用户位置 */
    public String location;//String, 用户位置;
    /** 举报违规图片列表 */
    public List<Integer> illegalHeadImgIdx;//JSON IntList
    /** 用户教育 */
    public List<Education> educations;
    /** 用户工作 */
    public List<Work> works;
    /** 用户喜好 */
    public List<String> likes;
    /** 用户家乡 */
    public String hometown;

    /** 被喜欢数 */
    public int beLikedNum;
    /** 喜欢状态 */
    public int likeState;//type = int, 喜欢状态;

    /**
     * 1 gives Male, 2 Female and 3 custom; any other value, including the default 0, gives unknow.
     */
    public String getGender() {
        String g;
        switch (gender) {
            case 1:
                g = "Male";
                break;
            case 2:
                g = "Female";
                break;
            case 3:
                g = "custom";
                break;
            default:
                g = "unknow";
                break;
        }
        return g;
    }

    /**
     * Returns null for a null list or for an index at or past the end; the index must not be
     * negative. A mapped local path is kept while its file exists, and otherwise its remote URL is
     * returned: entry P mapped to R yields P, then yields R after P is deleted.
     */
    public String getHeadImageUrl(int index) {
        String url = null;
        if(headImage != null && index < headImage.size()) {
            url = headImage.get(index);
            if (!TextUtils.isEmpty(url) && headImageMap.containsKey(url)) {
                String remoteUrl = headImageMap.get(url);
                if(!TextUtils.isEmpty(remoteUrl) && !FileUtils.isFileExist(url)) {
                    url = remoteUrl;
                }
            }
        }
        return url;
    }

    public List<String> getHeadImageList() {
        return headImage;
    }

    /**
     * Only the first entry equal to url is replaced; a url not in the list gives indexOf -1 and
     * leaves both the list and the map unchanged.
     */
    public void resetHeadImage(String localFilePath, String url) {
        if(headImage == null || TextUtils.isEmpty(localFilePath) || TextUtils.isEmpty(url)) {
            DebugUtils.Assert(false);
            return ;
        }
        int index = headImage.indexOf(url);
        if(index >=0 && index < headImage.size()) {
            headImage.set(index, localFilePath);
            headImageMap.put(localFilePath, url);
        }
    }

    public void addHeadImage(String headImageUrl) {
        // The list is created even for an empty URL, but the empty URL itself is not added.
        if(headImage == null) {
            headImage = new ArrayList<>();
        }
        if(!TextUtils.isEmpty(headImageUrl)) {
            headImage.add(headImageUrl);
        }
    }

    public void removeHeadImage(int index) {
        // The index must not be negative; an index at or past the end is ignored. Removing a local
        // path also drops its map entry.
        if(headImage == null || index >= headImage.size()) {
            return ;
        }
        String url = headImage.remove(index);
        if(!TextUtils.isEmpty(url) && headImageMap.containsKey(url)) {
            headImageMap.remove(url);
        }
    }

    public List<String> getGalleryList() {
        return gallery;
    }

    /**
     * Reuses the existing list object when there is one; a null argument leaves an empty, non-null
     * gallery.
     */
    public void updateGalleryList(List<String> list) {
        if(gallery != null) {
            gallery.clear();
        } else {
            gallery = new ArrayList<>();
        }
        if(list != null) {
            gallery.addAll(list);
        }
    }

    /**
     * headImage and gallery always come out as new non-null lists; educations, works, likes and
     * illegalHeadImgIdx stay null when they are null here, and strings are shared.
     */
    @Override
    public UserInfo clone() {
        UserInfo u = new UserInfo();
        u.userName = userName;
        u.gender = gender;
        u.uid = uid;
        u.token = token;
        u.headImgNum = headImgNum;
        u.headImage = new ArrayList<>();
        if (headImage != null && headImage.size() > 0) {
            u.headImage.addAll(headImage);
        }
        u.headImageMap.putAll(headImageMap);
        u.updateGalleryList(gallery);
        u.birthTime = birthTime;
        u.description = description;
        u.distance = distance;
        u.location = location;
        if(educations != null) {
            u.educations = new ArrayList<>();
            for(Education education : educations) {
                u.educations.add(education.clone());
            }
        }
        if(works != null) {
            u.works = new ArrayList<>();
            for(Work work : works) {
                u.works.add(work.clone());
            }
        }
        if(likes != null) {
            u.likes = new ArrayList<>();
            u.likes.addAll(likes);
        }
        u.hometown = hometown;
        u.beLikedNum = beLikedNum;
        u.likeState = likeState;
        if(illegalHeadImgIdx != null) {
            u.illegalHeadImgIdx = new ArrayList<>();
            u.illegalHeadImgIdx.addAll(illegalHeadImgIdx);
        }
        return u;
    }

    // 判断头像、性别、昵称是否具备
    public boolean isNeedEdit(){
        // Only genders 1 and 2 pass, so custom 3 and unknown 0 both need editing; the image test
        // passes whenever entry 0 is non-empty, since getHeadImageUrl only swaps it for a
        // non-empty remote URL.
        if (StringUtils.isEmpty(this.getHeadImageUrl(0))||
                (this.gender != 1 && this.gender != 2)||
                StringUtils.isEmpty(this.userName)){
            return true;
        }else{
            return false;
        }
    }
}
