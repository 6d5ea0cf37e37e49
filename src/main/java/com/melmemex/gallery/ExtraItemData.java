package com.melmemex.gallery;

import java.io.Serializable;

/**
 * An item that the picker inserts into the gallery's list; carried inside {@link MetaData}.
 */
public class ExtraItemData implements Serializable {
}
