/*
 * Feeds an ExpandableListView with word-detail sections. Each ListItem in listItems becomes a
 * group titled by its key, and each entry in its vals list becomes a child row: the entry's first
 * element is the top text and its remaining elements form the bottom text. When adParentView is
 * set, an extra group at position 0 shows that view, and the methods that read listItems by group
 * position first subtract one, so the ad row maps to -1. The constructor resolves theme colors,
 * layouts and tinted backgrounds once from DictionaryActivity, and the view methods reuse them on
 * every bind; link clicks go to WDViewController.textLinkClicked.
 */
package com.zalnotor.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.util.List;

public class WDELAdapter extends BaseExpandableListAdapter {

    /**
     * This adapter keeps its own observable, and the register, unregister and notify methods below
     * all route through it, so they must keep using the same instance for observers to receive
     * change events.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public final DictionaryActivity dictionaryActivity;
    public final WDViewController wordDetailsViewController;
    /**
     * Raw list whose elements are cast to ListItem. Each ListItem's getVals() holds one List per
     * child, with element 0 as the top text and any later elements as bottom entries.
     */
    public final List listItems;
    /**
     * Theme index read once from the activity. It picks every color resource in the constructor,
     * so a theme change needs a new adapter.
     */
    public final int backgroundIndex;
    public final int colorNormal, colorPressed;
    public final LayoutInflater mInflater;
    public int colorGroupText, colorChildText;
    public int groupContentID;
    public int groupChildContentID;
    /**
     * Null means no ad row. Non-null adds a group at position 0 that renders this view.
     */
    public View adParentView;
    /**
     * listItemBgColorB tints the child backgrounds, and listItemBgColorT tints the group
     * backgrounds. dividerRes is a color resource id applied to each group divider, not a resolved
     * color.
     */
    public int listItemBgColorB, listItemBgColorT, dividerRes;
    /**
     * State-list icons for the indicator (shrink, expand) and tinted backgrounds built once. Rows
     * get copies of them through getConstantState().newDrawable().
     */
    public Drawable egh, egf, ech, ecf, shrink, expand;
    public boolean isDividerVisible;

    public WDELAdapter(DictionaryActivity dictionaryActivity,
                       List listItems,
                       WDViewController wordDetailsViewController) {
        this.dictionaryActivity = dictionaryActivity;
        this.wordDetailsViewController = wordDetailsViewController;
        this.listItems = listItems;
        backgroundIndex = dictionaryActivity.getBackgroundIndex();
        mInflater = LayoutInflater.from(dictionaryActivity);
        colorNormal = dictionaryActivity.getColorButtonImageNormal();
        colorPressed = dictionaryActivity.getColorButtonImagePressed();
        // Compact mode swaps in the "_c" layouts here and the "_c" background drawables below, so
        // both must define the same view ids.
        groupChildContentID = dictionaryActivity.isCompact() ? R.layout.group_child_content_modern_c : R.layout.group_child_content_modern;
        groupContentID = dictionaryActivity.isCompact() ? R.layout.group_content_modern_c : R.layout.group_content_modern;
        try {
            shrink = ImageUtils
                    .getStateListDrawableColor(dictionaryActivity, R.drawable.circle_remove, colorNormal, colorPressed);
            expand = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.circle_add, colorNormal, colorPressed);
            // gText feeds the child text color, cText the group text color
            int gText, cText;
            // Indexes 18 to 29 give each theme its own list, divider and text colors, with one
            // text color shared by groups and children. Indexes 14 to 17 use a separate group text
            // color. Any other index, for example 0 or 30, falls to the final branch: dark1 list
            // colors with the default divider.
            if (backgroundIndex == 18) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark1_list);
                dividerRes = R.color.dark1_list_divider_color;
                gText = R.color.dark1_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 19) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light1_list);
                dividerRes = R.color.light1_list_divider_color;
                gText = R.color.light1_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 20) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark2_list);
                dividerRes = R.color.dark2_list_divider_color;
                gText = R.color.dark2_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 21) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light2_list);
                dividerRes = R.color.light2_list_divider_color;
                gText = R.color.light2_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 22) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark3_list);
                dividerRes = R.color.dark3_list_divider_color;
                gText = R.color.dark3_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 23) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light3_list);
                dividerRes = R.color.light3_list_divider_color;
                gText = R.color.light3_exp_list_text_color;
                cText = gText;

            } else if (backgroundIndex == 24) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light4_list);
                dividerRes = R.color.light4_list_divider_color;
                gText = R.color.light4_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 25) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light5_list);
                dividerRes = R.color.light5_list_divider_color;
                gText = R.color.light5_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 26) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light6_list);
                dividerRes = R.color.light6_list_divider_color;
                gText = R.color.light6_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 27) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light7_list);
                dividerRes = R.color.light7_list_divider_color;
                gText = R.color.light7_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 28) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light8_list);
                dividerRes = R.color.light8_list_divider_color;
                gText = R.color.light8_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 29) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light9_list);
                dividerRes = R.color.light9_list_divider_color;
                gText = R.color.light9_exp_list_text_color;
                cText = gText;
            } else if (backgroundIndex == 14) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dp1_list);
                dividerRes = R.color.dp1_list_divider_color;
                gText = R.color.dp1_exp_list_text_color;
                cText = R.color.dp1_exp_list_g_text_color;
            } else if (backgroundIndex == 16) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dp2_list);
                dividerRes = R.color.dp2_list_divider_color;
                gText = R.color.dp2_exp_list_text_color;
                cText = R.color.dp2_exp_list_g_text_color;
            } else if (backgroundIndex == 15) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.lp1_list);
                dividerRes = R.color.lp1_list_divider_color;
                gText = R.color.lp1_exp_list_text_color;
                cText = R.color.lp1_exp_list_g_text_color;
            } else if (backgroundIndex == 17) {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.lp2_list);
                dividerRes = R.color.lp2_list_divider_color;
                gText = R.color.lp2_exp_list_text_color;
                cText = R.color.lp2_exp_list_g_text_color;
            } else {
                listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark1_list);
                dividerRes = R.color.default_list_divider_color;
                gText = R.color.dark1_exp_list_text_color;
                cText = gText;
            }
            colorChildText = Utils.getCColor(dictionaryActivity, gText);
            colorGroupText = Utils.getCColor(dictionaryActivity, cText);
            // Only the four theme indexes 14 to 17 give groups their own top color and hide the
            // divider. Every other index reuses the child background color for groups and shows
            // the divider.
            if (backgroundIndex == 14) {
                listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.dp1_list_top_normal_color);
                isDividerVisible = false;
            } else if (backgroundIndex == 16) {
                listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.dp2_list_top_normal_color);
                isDividerVisible = false;
            } else if (backgroundIndex == 15) {
                listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.lp1_list_top_normal_color);
                isDividerVisible = false;
            } else if (backgroundIndex == 17) {
                listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.lp2_list_top_normal_color);
                isDividerVisible = false;
            } else {
                listItemBgColorT = listItemBgColorB;
                isDividerVisible = true;
            }
            // ech and ecf are tinted with the child color, and egh and egf with the group top
            // color. These four fields are the ones getChildView and getGroupView choose between.
            ech =
                    ImageUtils.getTintDrawableColor(
                            dictionaryActivity,
                            dictionaryActivity.isCompact() ? R.drawable.background_ech_c : R.drawable.background_ech,
                            listItemBgColorB);
            ecf =
                    ImageUtils.getTintDrawableColor(
                            dictionaryActivity,
                            dictionaryActivity.isCompact() ? R.drawable.background_ecf_c : R.drawable.background_ecf,
                            listItemBgColorB);
            egh =
                    ImageUtils.getTintDrawableColor(
                            dictionaryActivity,
                            dictionaryActivity.isCompact() ? R.drawable.background_egh_c : R.drawable.background_egh,
                            listItemBgColorT);
            egf =
                    ImageUtils.getTintDrawableColor(
                            dictionaryActivity,
                            dictionaryActivity.isCompact() ? R.drawable.background_egf_c : R.drawable.background_egf,
                            listItemBgColorT);
        } catch (Exception e) {
            // Any exception is passed to Utils.show and construction still completes, so fields
            // assigned after the failing step keep their default values.
            Utils.show(e);
        }
    }

    public final boolean isAdInListVisible() {
        // The ad row exists exactly while adParentView is non-null, and every position shift below
        // depends on this check.
        return adParentView != null;
    }

    public Object getChild(int groupPosition, int childPosition) {
        Object res = null;
        try {
            // With the ad row shown, list group 3 reads listItems index 2. Group 0 becomes -1,
            // which leaves res null, so the ad row has no children.
            groupPosition = isAdInListVisible() ? groupPosition - 1 : groupPosition;
            if (groupPosition != -1) {
                res = ((ListItem) listItems.get(groupPosition)).getVals().get(childPosition);
            }
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        return res;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child index within its group, so children in different groups share
        // ids.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View v, ViewGroup parent) {
        try {
            // A recycled view whose tag is not a ChildViewHolder, such as a group view, yields
            // null here and forces a fresh inflate.
            ChildViewHolder holder = getChildViewHolder(v);
            if (holder == null) {
                // Typeface, gravity, colors, highlight and movement method are set only on
                // inflate. They persist on recycled views, so changing these activity settings
                // needs new views.
                v = mInflater.inflate(groupChildContentID, null);
                holder = new ChildViewHolder();
                holder.mainChildInnerView = v.findViewById(R.id.main_inner_view);
                holder.marginBView = v.findViewById(R.id.margin_b_view);
                holder.topTextView = v.findViewById(R.id.top_view);
                holder.bottomTextView = v.findViewById(R.id.bottom_view);
                holder.viewSpacingTop = v.findViewById(R.id.view_spacing_top);
                holder.topTextView.setTypeface(dictionaryActivity.getToTypeface());
                holder.topTextView.setGravity(dictionaryActivity.getGravity());
                holder.topTextView.setLinkTextColor(colorChildText);
                holder.bottomTextView.setLinkTextColor(colorChildText);
                if (!dictionaryActivity.isUnderlineVisible()) {
                    // A highlight color of 0 removes the tint shown on a tapped link while
                    // underlines are turned off.
                    holder.bottomTextView.setHighlightColor(0);
                    holder.topTextView.setHighlightColor(0);
                }
                holder.topTextView.setTextColor(colorChildText);
                holder.bottomTextView.setTextColor(colorChildText);
                // LinkMovementMethod is what makes the clickable spans from SpanUtils respond to
                // taps.
                holder.topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                v.setTag(holder);
            }
            final List vals = (List) getChild(groupPosition, childPosition);
            // Font sizes are set on every bind, not only on inflate, so recycled rows pick up the
            // activity's current sizes in pixels.
            holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
            holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
            String topText = (String) vals.get(0);
            // A null top text removes the top view from layout entirely, and only the bottom text
            // shows.
            if (topText == null) {
                holder.topTextView.setVisibility(View.GONE);
            } else {
                if (dictionaryActivity.isEnableLinks()) {
                    topText = Utils.getModifiedLinkedString(topText);
                    holder.topTextView.setText(SpanUtils.getSpannableStringBuilder(topText,
                            new SpanUtils.OnClickListener() {
                                @Override
                                public void onClick(String s) {
                                    // Top-text links report false as the second argument, and
                                    // bottom-text links below report true.
                                    wordDetailsViewController.textLinkClicked(s, false);
                                }
                            }, dictionaryActivity.isUnderlineVisible()));
                } else {
                    holder.topTextView.setText(dictionaryActivity.getFormattedString(topText));
                }
                holder.topTextView.setVisibility(View.VISIBLE);
            }
            // The first child gets no top spacing. Later children keep the spacer's height while
            // it stays invisible.
            holder.viewSpacingTop.setVisibility(childPosition == 0 ? View.GONE : View.INVISIBLE);
            // Only entries after index 0 form the bottom text. A single-element entry hides the
            // bottom view.
            if (vals.size() > 1) {
                String bottomText = null;

                // The group key chooses the format. Both the bullet style and the newline style
                // apply only when the key exactly matches "DEFINITION" or "EXAMPLE", case
                // included.
                String desc = (String) getGroup(groupPosition);
                if ("DEFINITION".equals(desc) || "EXAMPLE".equals(desc)) {
                    if (!dictionaryActivity.isEnableLinks()) {
                        // Without links, entries are joined with newlines: ["t", "a", "b"] gives
                        // "a\nb".
                        for (int i = 1; i < vals.size(); i++)
                            bottomText = bottomText == null
                                    ? (String) vals.get(i)
                                    : bottomText + "\n" + (String) vals.get(i);
                        holder.bottomTextView.setText(bottomText);
                    } else {
                        // a single entry gets no leading bullet
                        for (int i = 1; i < vals.size(); i++)
                            bottomText = bottomText == null
                                    ? (vals.size() == 2 ? "" : " \u25C6") + Utils.getModifiedLinkedString((String) vals.get(i))
                                    : bottomText + " \u25C6" + Utils.getModifiedLinkedString((String) vals.get(i));
                        holder.bottomTextView.setText(SpanUtils.getSpannableStringBuilder(bottomText,
                                new SpanUtils.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        wordDetailsViewController.textLinkClicked(s, true);
                                    }
                                }, dictionaryActivity.isUnderlineVisible()));
                    }
                } else {
                    if (!dictionaryActivity.isEnableLinks()) {
                        // Other groups list their entries on one line separated by ", ", each
                        // passed through Utils.initCap: ["t", "run", "walk"] gives initCap("run")
                        // + ", " + initCap("walk").
                        for (int i = 1; i < vals.size(); i++)
                            bottomText = bottomText == null
                                    ? Utils.initCap((String) vals.get(i))
                                    : bottomText + ", " + Utils.initCap((String) vals.get(i));
                        holder.bottomTextView.setText(bottomText);
                    } else {
                        // With links, each entry is wrapped in <u></u> tags before being handed to
                        // SpanUtils.getSpannableStringBuilder.
                        for (int i = 1; i < vals.size(); i++)
                            bottomText = bottomText == null
                                    ? "<u>" + Utils.initCap((String) vals.get(i)) + "</u>"
                                    : bottomText + ", " + "<u>" + Utils.initCap((String) vals.get(i)) + "</u>";
                        holder.bottomTextView.setText(SpanUtils.getSpannableStringBuilder(bottomText,
                                new SpanUtils.OnClickListener() {
                                    @Override
                                    public void onClick(String s) {
                                        wordDetailsViewController.textLinkClicked(s, true);
                                    }
                                }, dictionaryActivity.isUnderlineVisible()));
                    }
                }

                holder.bottomTextView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomTextView.setVisibility(View.GONE);
            }
            if (isLastChild) {
                // newDrawable gives each row its own Drawable instance built from the shared
                // constant state, instead of one Drawable object attached to many views.
                holder.mainChildInnerView.setBackground(ech.getConstantState().newDrawable());
            } else {
                holder.mainChildInnerView.setBackground(ecf.getConstantState().newDrawable());
            }
            // Only the last child keeps the bottom margin's space, which separates the end of an
            // expanded group from the next group.
            holder.marginBView.setVisibility(isLastChild ? View.INVISIBLE : View.GONE);
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        return v;
    }

    public final ChildViewHolder getChildViewHolder(View v){
        ChildViewHolder res = null;
        try {
            if (v != null) {
                Object t = v.getTag();
                // The instanceof check rejects null tags and tags of other types, which happens
                // when the list hands over a view made for a group or the ad row.
                if (t instanceof ChildViewHolder)
                    res = (ChildViewHolder) t;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return res;
    }

    public int getChildrenCount(int groupPosition) {
        int res = 0;
        try {
            // Uses the same one-step shift as getChild, so the ad row at position 0 reports 0
            // children.
            groupPosition = isAdInListVisible() ? groupPosition - 1 : groupPosition;
            if (groupPosition != -1) {
                res = ((ListItem) listItems.get(groupPosition)).getVals().size();
            }
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        return res;
    }

    public DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    public Object getGroup(int groupPosition) {
        // Returns "" rather than null for the ad row or an out-of-range position. getChildView
        // relies on this string when it chooses the bottom-text format.
        String res = "";
        try {
            groupPosition = isAdInListVisible() ? groupPosition - 1 : groupPosition;
            // The size and -1 checks guard the lookup, so callers never see an index error from
            // this method.
            if (listItems != null && listItems.size() > groupPosition && groupPosition != -1) {
                res = ((ListItem) listItems.get(groupPosition)).getKey();
            }
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        return res;
    }

    public int getGroupCount() {
        // For 4 ListItems with the ad shown, the list sees 5 groups, and positions 1 to 4 map to
        // indexes 0 to 3.
        return isAdInListVisible() ? listItems.size() + 1 : listItems.size();
    }

    public long getGroupId(int groupPosition) {
        // A data group keeps its id whether or not the ad row is shown before it.
        return isAdInListVisible() ? groupPosition - 1 : groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View v,
                             ViewGroup parent) {
        try {
            // The shifted index is kept in its own variable because expandGroup below needs the
            // list's own position, which counts the ad row.
            int mGroupPosition = isAdInListVisible() ? groupPosition - 1 : groupPosition;
            if (mGroupPosition == -1) {
                // The ad row returns the stored view as is, with no holder, no recycling and no
                // styling.
                return adParentView;
            }
            GroupViewHolder holder = getGroupViewHolder(v);
            if (holder == null) {
                v = mInflater.inflate(groupContentID, null);
                holder = new GroupViewHolder();
                holder.mainGroupInnerView = v.findViewById(R.id.main_group_inner_view);
                holder.titleTextView = v.findViewById(R.id.title_text_view);
                holder.indicatorView = v.findViewById(R.id.indicator_view);
                holder.marginBView = v.findViewById(R.id.margin_b_view);
                holder.divider = v.findViewById(R.id.divider);
                holder.titleTextView.setTextColor(colorGroupText);
                v.setTag(holder);
            }
            ListItem listItem = (ListItem) listItems.get(mGroupPosition);
            boolean isBottom = true;
            // A group being drawn for the first time is treated as open: it gets the egh
            // background, the divider if the theme allows one, and no bottom margin.
            if (listItem.isFirstTime() || isExpanded) {
                holder.mainGroupInnerView.setBackground(egh.getConstantState().newDrawable());
                isBottom = false;
            } else {
                holder.mainGroupInnerView.setBackground(egf.getConstantState().newDrawable());
            }
            holder.divider.setBackgroundResource(dividerRes);
            holder.divider.setVisibility(isDividerVisible && (listItem.isFirstTime() || isExpanded) ? View.VISIBLE : View.GONE);
            // Only a collapsed group keeps the bottom margin's space, since an open group is
            // followed by its children.
            holder.marginBView.setVisibility(isBottom ? View.INVISIBLE : View.GONE);
            // On its first draw, each group is marked as seen and expanded, so groups start open.
            // Afterwards the indicator follows the real expanded state. The cast assumes the
            // parent is an ExpandableListView.
            if (listItem.isFirstTime()) {
                listItem.setFirstTime(false);
                if(!isExpanded) {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
                holder.indicatorView.setBackground(shrink.getConstantState().newDrawable());
            }else {
                holder.indicatorView.setBackground(isExpanded ? shrink.getConstantState().newDrawable() : expand.getConstantState().newDrawable());
            }
            // Text size is 0.8 times the English font size in pixels, so 40 px gives 32 px.
            holder.titleTextView.setText(Utils.initCap(listItem.getKey()));
            holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize() * 0.8f);
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        return v;
    }

    /**
     * Works like getChildViewHolder: only a GroupViewHolder tag is reused, and any other view
     * leads to a new inflate.
     */
    public final GroupViewHolder getGroupViewHolder(View v){
        GroupViewHolder res = null;
        try {
            if (v != null) {
                Object t = v.getTag();
                if (t instanceof GroupViewHolder)
                    res = (GroupViewHolder) t;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return res;
    }

    public boolean hasStableIds() {
        // Declares stable ids, which fits getGroupId keeping a data group's id when the ad row is
        // added or removed.
        return true;
    }

    public boolean isChildSelectable(int groupPosition,
                                     int childPosition) {
        return true;
    }

    public void notifyDataSetChanged() {
        try {
            // Notifies the observers registered through registerDataSetObserver, since both use
            // this adapter's own observable.
            getDataSetObservable().notifyChanged();
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    public void notifyDataSetInvalidated() {
        try {
            // Invalidation goes through the same observable as the change notices.
            getDataSetObservable().notifyInvalidated();
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    public void registerDataSetObserver(
            DataSetObserver dataSetObserver) {
        try {
            // Observers registered here receive the events that notifyDataSetChanged and
            // notifyDataSetInvalidated send through this adapter's own observable.
            getDataSetObservable().registerObserver(dataSetObserver);
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Setting a view inserts the ad row at position 0 and shifts every data group down by one.
     * Passing null removes the row. Both cases notify observers right away so the list requeries
     * the counts.
     */
    public void setAdParentView(View adParentView) {
        this.adParentView = adParentView;
        notifyDataSetChanged();

    }

    public void unregisterDataSetObserver(
            DataSetObserver dataSetObserver) {
        try {
            // Removes an observer from the same observable that registerDataSetObserver added it
            // to.
            getDataSetObservable().unregisterObserver(dataSetObserver);
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Views found once per inflated group layout and stored in the view's tag, so binds skip
     * repeated findViewById calls.
     */
    public static class GroupViewHolder {
        public View
                mainGroupInnerView,
                marginBView,
                divider;
        public TextView
                titleTextView;
        public ImageView
                indicatorView;
    }

    /**
     * Views found once per inflated child layout and stored in its tag. topTextView and
     * bottomTextView also keep the link and color setup done at inflate time.
     */
    public static class ChildViewHolder {
        public View
                viewSpacingTop,
                mainChildInnerView,
                marginBView;
        public TextView
                topTextView,
                bottomTextView;

    }
}
