/*
 * Keeps two lists of resource identifiers per category in SharedPreferences, each stored as one
 * string joined with ';': a display order with the newest first, and a purchase list. add and
 * delete edit the order list and, when asked, make the same change to the purchase list. Each edit
 * reads the stored string, splits it, changes it and writes the whole string back. Identifiers
 * must not contain ';', or they would split into several entries.
 */
package com.melmemex.base;

import android.content.Context;
import android.text.TextUtils;

import com.evvemex.facecam.AppConfig;
import com.melmemex.util.SharedPreferencesUtil;

public class ResourceOrder {

    /**
     * Entry separator; String.split reads it as a regular expression, in which ';' matches only
     * itself.
     */
    public static final String SPLITE_SIGN = ";";

    //获取SharedPreferences的key
    private static String getSpkey(final int category) {
        // For category 7 the key is the fixed prefix plus '_category_7', so each category keeps
        // its own list.
        return "sp_resourceorder_180320" + "_category_" + category;
    }

    //从资源排序中删除
    public static void delete(boolean makeupPurchaseList, final int category, final String uniqueString) {
        Context context = AppConfig.getInstance().appContext;
        final String spKey = getSpkey(category);
        // An absent key reads as an empty string, and then nothing is removed from the order list.
        String sequence = (String) SharedPreferencesUtil.get(context, spKey, "");
        if (TextUtils.isEmpty(sequence)) {
        } else {
            // split drops trailing empty entries, so a string made only of separators, such as
            // ';;', gives an empty array and is treated as no list.
            String splitSequence[] = sequence.split(SPLITE_SIGN);
            if (null == splitSequence || 0 == splitSequence.length) {
            } else {
                final int index = findIndexOf(splitSequence, uniqueString);
                if (-1 == index) {
                } else {
                    // Rebuilds the string without the first match: 'a;b;c' minus 'b' gives 'a;c',
                    // and removing the only entry 'a' stores an empty string.
                    String result = "";
                    for (int i = 0; i < splitSequence.length; ++i) {
                        if (i == index) {
                            continue;
                        }
                        result = TextUtils.isEmpty(result) ? splitSequence[i] : result + SPLITE_SIGN + splitSequence[i];
                    }
                    SharedPreferencesUtil.put(context, spKey, result);//得到的是所有变换过的用;链接的字符串
                }
            }
        }

        // The purchase list is edited even when the identifier was not in the order list.
        if (makeupPurchaseList) {
            deleteFromPurchaseList(category, uniqueString);
        }
    }

    public static void add(boolean makeupPurchaseList, final int category, final String uniqueString) {
        // A null or empty identifier is ignored entirely, the purchase list included.
        if (TextUtils.isEmpty(uniqueString)) {
        } else {
            Context context = AppConfig.getInstance().appContext;
            final String spKey = getSpkey(category);
            String sequence = (String) SharedPreferencesUtil.get(context, spKey, "");
            String resultString;
            if (TextUtils.isEmpty(sequence)) {
                resultString = uniqueString;
            } else {
                String splitSequence[] = sequence.split(SPLITE_SIGN);
                if (null == splitSequence || 0 == splitSequence.length) {
                    resultString = uniqueString;
                } else {
                    // 'a;b' plus 'c' gives 'c;a;b', while adding 'a' leaves 'a;b' as it is, so
                    // re-adding does not move an entry to the front.
                    final int index = findIndexOf(splitSequence, uniqueString);
                    if (-1 == index) {
                        resultString = uniqueString + SPLITE_SIGN + sequence;//得到所有用;链接的字符串，新元素在最前
                    } else {
                        resultString = sequence;
                    }
                }
            }
            SharedPreferencesUtil.put(context, spKey, resultString);

            if (makeupPurchaseList) {
                addIntoPurchaseList(category, uniqueString);
            }
        }
    }

    /**
     * Returns the order list with the newest first, or null when nothing is stored or the string
     * holds only separators.
     */
    public static String[] getSequenceResourceUnique(final int category) {
        final String spKey = getSpkey(category);
        String sequence = (String) SharedPreferencesUtil.get(AppConfig.getInstance().appContext, spKey, "");
        if (TextUtils.isEmpty(sequence)) {
        } else {
            String[] splitSequence = sequence.split(SPLITE_SIGN);
            if (null == splitSequence || 0 == splitSequence.length) {
            } else {
                return splitSequence;
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first index equal to object, or -1; object must be non-null
     * because equals is called on it.
     */
    private static int findIndexOf(final String[] array, final String object) {
        int index = 0;
        for (String str : array) {
            if (object.equals(str)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public static boolean containsInPurchaseList(final int category, final String uniqueString) {
        Context context = AppConfig.getInstance().appContext;
        // An absent list reads as '' and splits into one empty entry, which matches no non-empty
        // identifier, so the answer is false.
        String sequence = (String) SharedPreferencesUtil.get(context, getPurchaseListSpkey(category), "");
        String splitSequence[] = sequence.split(SPLITE_SIGN);

        return findIndexOf(splitSequence, uniqueString) != -1;
    }

    private static String getPurchaseListSpkey(final int category) {
        return "sp_resourcepurchaselist_180423" + "_category_" + category;
    }

    /**
     * Same removal as in delete, applied to the purchase list: only the first match goes, and an
     * emptied list is stored as ''.
     */
    public static void deleteFromPurchaseList(final int category, final String uniqueString) {
        Context context = AppConfig.getInstance().appContext;
        String purchaseListSpKey = getPurchaseListSpkey(category);
        String sequence = (String) SharedPreferencesUtil.get(context, purchaseListSpKey, "");
        if (TextUtils.isEmpty(sequence)) {
        } else {
            String splitSequence[] = sequence.split(SPLITE_SIGN);
            if (null == splitSequence || 0 == splitSequence.length) {
            } else {
                final int index = findIndexOf(splitSequence, uniqueString);
                if (-1 == index) {
                } else {
                    String result = "";
                    for (int i = 0; i < splitSequence.length; ++i) {
                        if (i == index) {
                            continue;
                        }
                        result = TextUtils.isEmpty(result) ? splitSequence[i] : result + SPLITE_SIGN + splitSequence[i];
                    }
                    SharedPreferencesUtil.put(context, purchaseListSpKey, result);
                }
            }
        }
    }

    /**
     * Puts the identifier in front unless it is already there; unlike add, it does not skip an
     * empty identifier.
     */
    public static void addIntoPurchaseList(final int category, final String uniqueString) {
        Context context = AppConfig.getInstance().appContext;
        String purchaseListSpKey = getPurchaseListSpkey(category);
        String sequence = (String) SharedPreferencesUtil.get(context, purchaseListSpKey, "");
        String resultString;
        if (TextUtils.isEmpty(sequence)) {
            resultString = uniqueString;
        } else {
            String splitSequence[] = sequence.split(SPLITE_SIGN);
            if (null == splitSequence || 0 == splitSequence.length) {
                resultString = uniqueString;
            } else {
                final int index = findIndexOf(splitSequence, uniqueString);
                if (-1 == index) {
                    resultString = uniqueString + SPLITE_SIGN + sequence;
                } else {
                    resultString = sequence;
                }
            }
        }
        SharedPreferencesUtil.put(context, purchaseListSpKey, resultString);
    }
}
