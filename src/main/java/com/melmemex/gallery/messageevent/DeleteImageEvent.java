/*
 * Event message listing deleted file paths, copied into its own list at construction. A flag, set
 * separately, says the deletion came from the browse screen.
 */
package com.melmemex.gallery.messageevent;

import java.util.ArrayList;
import java.util.List;

public class DeleteImageEvent {
    List<String> deletedPaths = new ArrayList<>();
    boolean browseActDeleteImg = false;

    public DeleteImageEvent(){}

    public DeleteImageEvent(List<String> dps){
        deletedPaths.addAll(dps);
    }

    public boolean isBrowseActDeleteImg() {
        return browseActDeleteImg;
    }

    public void setBrowseActDeleteImg(boolean browseActDeleteImg) {
        this.browseActDeleteImg = browseActDeleteImg;
    }

    public int size(){
        return deletedPaths == null ? 0 : deletedPaths.size();
    }

    public String[] getDelStringArray(){
        if(deletedPaths != null && !deletedPaths.isEmpty()){
            String[] arrays = new String[deletedPaths.size()];
            arrays = deletedPaths.toArray(arrays);
            return arrays;
        }
        // Returns null rather than an empty array when no paths were given, so callers must check
        // before iterating.
        return null;
    }
}
