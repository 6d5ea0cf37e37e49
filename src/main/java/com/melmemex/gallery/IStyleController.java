/*
 * Contract for tracking the current Style and a list of PhotoInfo entries, and for saying whether
 * long click and browsing are enabled.
 */
package com.melmemex.gallery;

import java.util.List;

/** 管理编辑模式和多选模式 */

public interface IStyleController {
    void addIntoEditList(GalleryUtil.PhotoInfo info);

    boolean isNormalMode();

    boolean containsInEditList(GalleryUtil.PhotoInfo info);

    List<GalleryUtil.PhotoInfo> getEditList();

    boolean enableLongClick();

    boolean enableBrowse();

    boolean changeMode();

    void removeFromEditList(GalleryUtil.PhotoInfo info);

    Style getStyle();


}
