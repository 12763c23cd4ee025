/*
 * Holds the current filter and sort selection for a media listing, together with the options that
 * can be chosen in each filter group. mTagGroupMap maps each group name to a list of (display
 * name, numeric value) pairs. The five mCurrent fields hold the chosen value for category, region,
 * genre, release year and sort type. Callers fill the option lists with addTags and change
 * selections with updateValue. They read selections back either as raw values or, through
 * getCurrentTagName and dumpContent, as display names looked up in the option lists.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MediaCategory
{
    private static final String TAG = "MediaCategory";

    /**
     * Group keys used in mTagGroupMap and accepted by updateValue and getCurrentTagValue; CHANNEL
     * is declared here but is never used as a key within this class.
     */
    public static final String CATEGORY = "category";
    public static final String REGION = "Regions";
    public static final String GENRE = "Genres";
    public static final String RELEASE_YEAR = "Release Decades";
    public static final String SORT_TYPE = "sort_type";
    public static final String CHANNEL = "channel";

    /**
     * Main category values; the channel list fragments compare each product's category against
     * CATEGORY_MOVIE and CATEGORY_TV.
     */
    public static final int CATEGORY_ALL = 0;
    public static final int CATEGORY_MOVIE = 1;
    public static final int CATEGORY_TV = 2;
    public static final int CATEGORY_EVENTS = 3;

    /**
     * Default value for region, assigned by both the constructor and reset; GENRE_ALL and
     * RELEASE_YEAR_ALL below play the same role for their groups.
     */
    public static final int REGION_ALL = 0;

    public static final int GENRE_ALL = 0;

    public static final int RELEASE_YEAR_ALL = 0;

    /**
     * Sort type values; ChannelMediaActivity has a case only for FREE, MOST_POPULAR and
     * RECOMMENDATION, so LATEST and RATING open no list there.
     */
    public static final int SORT_TYPE_LATEST = 0;
    public static final int SORT_TYPE_MOST_POPULAR = 1;
    public static final int SORT_TYPE_RATING = 2;
    public static final int SORT_TYPE_FREE = 3;
    public static final int SORT_TYPE_RECOMMENDATION = 4;

    /**
     * Selections are stored as long so they can be compared numerically with the Long values in
     * the option pairs. A new instance starts on CATEGORY_EVENTS, whereas reset selects
     * CATEGORY_MOVIE.
     */
    private long mCurrentMainCategory = CATEGORY_EVENTS;
    private long mCurrentRegion = REGION_ALL;
    private long mCurrentGenre = GENRE_ALL;
    private long mCurrentReleaseYear = RELEASE_YEAR_ALL;
    private long mCurrentSortType = SORT_TYPE_MOST_POPULAR;

    /**
     * The constructor and reset both ensure an entry exists for each of the five default groups,
     * which dumpContent relies on when it iterates them without null checks.
     */
    private HashMap<String, List<Pair<String, Long>>> mTagGroupMap = new HashMap<String, List<Pair<String, Long>>>();
    /**
     * Optional per-group alias strings, kept apart from the option lists and never read by the
     * other methods here.
     */
    private HashMap<String, String> mTagGroupNameAliasMap;

    /**
     * Creates an empty option list for each default group, so getTags and dumpContent find a list
     * for them before any addTags call.
     */
    public MediaCategory()
    {
        List<Pair<String, Long>> tagMap = null;

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(CATEGORY, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(REGION, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(GENRE, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(RELEASE_YEAR, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(SORT_TYPE, tagMap);

        mTagGroupNameAliasMap = new HashMap<String, String>();
    }

    /**
     * Restores the default selections and puts fresh empty lists in place for the five default
     * groups. Lists handed out earlier by getTags are detached rather than cleared. Groups that
     * addTags created under other names stay in the map with their options.
     */
    public void reset()
    {
        mCurrentMainCategory = CATEGORY_MOVIE;
        mCurrentRegion = REGION_ALL;
        mCurrentGenre = GENRE_ALL;
        mCurrentReleaseYear = RELEASE_YEAR_ALL;
        mCurrentSortType = SORT_TYPE_MOST_POPULAR;

        List<Pair<String, Long>> tagMap = null;

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(CATEGORY, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(REGION, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(GENRE, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(RELEASE_YEAR, tagMap);

        tagMap = new ArrayList<Pair<String, Long>>();
        mTagGroupMap.put(SORT_TYPE, tagMap);

        // The alias map is cleared in place because it is created only once, in the constructor.
        mTagGroupNameAliasMap.clear();
    }

    /**
     * Appends tagList to the group's option list, creating a list for a name not seen before. An
     * empty name or a null list is ignored. There is no duplicate check, so adding the same pairs
     * twice stores them twice.
     */
    public void addTags(String tagGroupName, List<Pair<String, Long>> tagList)
    {
        if (TextUtils.isEmpty(tagGroupName) || tagList == null)
        {
            return;
        }

        List<Pair<String, Long>> tagMap = mTagGroupMap.get(tagGroupName);
        if (tagMap == null)
        {
            tagMap = new ArrayList<Pair<String, Long>>();
            mTagGroupMap.put(tagGroupName, tagMap);
        }

        tagMap.addAll(tagList);
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it alter what
     * getCurrentTagName and dumpContent see. Returns null for an empty name or an unknown group.
     * The lookup is case-sensitive, unlike updateValue.
     */
    public List<Pair<String, Long>> getTags(String tagGroupName)
    {
        if (TextUtils.isEmpty(tagGroupName))
        {
            return null;
        }

        return mTagGroupMap.get(tagGroupName);
    }

    /**
     * Sets the selection for one of the five default groups, matching the name case-insensitively,
     * and returns true only when the stored value actually changed. The value is converted through
     * its string form, so Integer 3, Long 3L and "3" all give 3. A string form that is not a
     * decimal long, including "null", makes Long.valueOf throw NumberFormatException.
     */
    public boolean updateValue(String tagGroupName, Object newObjectValue)
    {
        boolean ret = false;
        if (TextUtils.isEmpty(tagGroupName) == false)
        {
            // Parsing happens before the group is matched, so an unknown but non-empty group name
            // still parses the value, and can throw, before returning false.
            Long newValue = Long.valueOf(String.valueOf(newObjectValue));
            if (tagGroupName.equalsIgnoreCase(CATEGORY))
            {
                // newValue is unboxed here, so the comparison is numeric rather than by reference.
                if (mCurrentMainCategory != newValue)
                {
                    mCurrentMainCategory = newValue;
                    ret = true;
                }
            }
            else if (tagGroupName.equalsIgnoreCase(REGION))
            {
                if (mCurrentRegion != newValue)
                {
                    mCurrentRegion = newValue;
                    ret = true;
                }
            }
            else if (tagGroupName.equalsIgnoreCase(GENRE))
            {
                if (mCurrentGenre != newValue)
                {
                    mCurrentGenre = newValue;
                    ret = true;
                }
            }
            else if (tagGroupName.equalsIgnoreCase(RELEASE_YEAR))
            {
                if (mCurrentReleaseYear != newValue)
                {
                    mCurrentReleaseYear = newValue;
                    ret = true;
                }
            }
            else if (tagGroupName.equalsIgnoreCase(SORT_TYPE))
            {
                if (mCurrentSortType != newValue)
                {
                    mCurrentSortType = newValue;
                    ret = true;
                }
            }
        }
        return ret;
    }

    public long getMainCategory()
    {
        return mCurrentMainCategory;
    }

    public long getRegion()
    {
        return mCurrentRegion;
    }

    public long getGenre()
    {
        return mCurrentGenre;
    }

    public long getReleaseYear()
    {
        return mCurrentReleaseYear;
    }

    public long getSortType()
    {
        return mCurrentSortType;
    }

    /**
     * Uses the same case-insensitive name matching as updateValue; an empty or unrecognised group
     * name returns -1.
     */
    public long getCurrentTagValue(String tagGroupName)
    {
        long ret = -1;
        if (TextUtils.isEmpty(tagGroupName) == false)
        {
            if (tagGroupName.equalsIgnoreCase(CATEGORY))
            {
                ret = mCurrentMainCategory;
            }
            else if (tagGroupName.equalsIgnoreCase(REGION))
            {
                ret = mCurrentRegion;
            }
            else if (tagGroupName.equalsIgnoreCase(GENRE))
            {
                ret = mCurrentGenre;
            }
            else if (tagGroupName.equalsIgnoreCase(RELEASE_YEAR))
            {
                ret = mCurrentReleaseYear;
            }
            else if (tagGroupName.equalsIgnoreCase(SORT_TYPE))
            {
                ret = mCurrentSortType;
            }
        }
        return ret;
    }

    /**
     * Returns the display name of the currently selected tag; only the category
     * and sort type groups are resolved, others yield an empty string.
     */
    public String getCurrentTagName(String tagGroupName)
    {
        // The lookup uses the exact key, case-sensitively. A null name finds no list and yields
        // the empty string, and so does a selection that matches no pair.
        List<Pair<String, Long>> tagsList = mTagGroupMap.get(tagGroupName);
        if (tagsList == null)
        {
            return "";
        }

        if (tagGroupName != null && tagGroupName.equals(CATEGORY))
        {
            for (Pair<String, Long> pair : tagsList)
            {
                // pair.second is unboxed for the comparison, so a pair holding a null value throws
                // NullPointerException. When values repeat, the first matching pair wins.
                if (pair.second == mCurrentMainCategory)
                {
                    return pair.first;
                }
            }

        }else if(tagGroupName != null && tagGroupName.equals(SORT_TYPE)){
            
            for (Pair<String, Long> pair : tagsList)
            {
                if (pair.second == mCurrentSortType)
                {
                    return pair.first;
                }
            }
            
        }
        return "";
    }

    /**
     * Compares only the five selected values; option lists and aliases are ignored, so instances
     * with different labels but the same selections are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof MediaCategory))
        {
            return false;
        }
        MediaCategory another = (MediaCategory) o;
        if (mCurrentMainCategory == another.getMainCategory() && mCurrentGenre == another.getGenre()
                && mCurrentRegion == another.getRegion() && mCurrentReleaseYear == another.getReleaseYear()
                && mCurrentSortType == another.getSortType())
        {
            return true;
        }
        return false;
    }

    /**
     * Logs at info level a "group:displayName" entry, followed by two spaces, for every option
     * pair whose value matches that group's selection. Groups are logged in the order category,
     * genre, region, release year, sort type. For example, category options
     * [("Movies",1),("TV",2)] with selection 1 give "category:Movies  ". A selection with no
     * matching pair adds nothing, and duplicate pairs are each logged.
     */
    public void dumpContent()
    {
        StringBuilder strBuilder = new StringBuilder();

        List<Pair<String, Long>> pairList = mTagGroupMap.get(CATEGORY);
        Iterator<Pair<String, Long>> iterator = pairList.iterator();
        while (iterator.hasNext())
        {
            Pair<String, Long> pair = iterator.next();
            // Long.equals boxes the selection and compares values; a pair with a null value throws
            // NullPointerException here.
            if (pair.second.equals(mCurrentMainCategory))
            {
                strBuilder.append(CATEGORY).append(":").append(pair.first).append("  ");
            }
        }

        pairList = mTagGroupMap.get(GENRE);
        iterator = pairList.iterator();
        while (iterator.hasNext())
        {
            Pair<String, Long> pair = iterator.next();
            if (pair.second.equals(mCurrentGenre))
            {
                strBuilder.append(GENRE).append(":").append(pair.first).append("  ");
            }
        }

        pairList = mTagGroupMap.get(REGION);
        iterator = pairList.iterator();
        while (iterator.hasNext())
        {
            Pair<String, Long> pair = iterator.next();
            if (pair.second.equals(mCurrentRegion))
            {
                strBuilder.append(REGION).append(":").append(pair.first).append("  ");
            }
        }
        pairList = mTagGroupMap.get(RELEASE_YEAR);
        iterator = pairList.iterator();
        while (iterator.hasNext())
        {
            Pair<String, Long> pair = iterator.next();
            if (pair.second.equals(mCurrentReleaseYear))
            {
                strBuilder.append(RELEASE_YEAR).append(":").append(pair.first).append("  ");
            }
        }
        pairList = mTagGroupMap.get(SORT_TYPE);
        iterator = pairList.iterator();
        while (iterator.hasNext())
        {
            Pair<String, Long> pair = iterator.next();
            if (pair.second.equals(mCurrentSortType))
            {
                strBuilder.append(SORT_TYPE).append(":").append(pair.first).append("  ");
            }
        }
        Log.i(TAG, strBuilder.toString());
    }

    /**
     * Returns null for a group without an alias; names are matched exactly.
     */
    public String getTagGroupAlias(String tagGroupName)
    {
        return mTagGroupNameAliasMap.get(tagGroupName);
    }

    /**
     * Accepts any key, including names that have no option list; a later call for the same name
     * replaces the alias.
     */
    public void setTagGroupAlias(String tagGroupName, String alias)
    {
        mTagGroupNameAliasMap.put(tagGroupName, alias);
    }
}
