/*
 * Shows the system-font tab: a list of five font styles and a seven-column grid of 21 preset
 * colors, both seeded from the color and font index in the launching intent's extras. Each tap
 * writes its choice into the static fields mCurColor and mFontIndex of TextFontColorActivity. That
 * activity reads those fields when its complete button is pressed on tab 0, so the two activities
 * share state through the statics rather than through a result intent. A color tap also pushes the
 * color into the font adapter so the font list repaints in it. onCreate fills mTextColors and
 * mTextFont before initUI hands those arrays to the adapters.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.CustomTextColorAdapter;
import com.tencent.qqpicshow.ui.view.CustomTextFontAdapter;
import com.tencent.qqpicshow.util.Util;

public class CustomTextFontColorActivity extends BaseActivity {

    private static final String TAG = "CustomTextFontColorActivity";
    public static final String TEXT_CONTENT = "text_content";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_FONT_INDEX = "text_font_index";
    public static final String TEXT_UUID = "text_uuid";

    private ListView mListView;
    private GridView mTextColorGridView;
    /**
     * One slot per text_color resource; with seven grid columns the 21 entries fill exactly three
     * rows.
     */
    private int[] mTextColors = new int[21];
    private String mTextContent;
    private String[] mTextFont;
    private CustomTextFontAdapter mFontAdapter;
    private CustomTextColorAdapter mTextColorAdapter;

    /**
     * A font's list position is what gets stored as the font index, so this order maps index 0 to
     * 4 onto a style.
     */
    private void initTextFont() {
        mTextFont = new String[5];
        mTextFont[0] = "普通";
        mTextFont[1] = "粗体";
        mTextFont[2] = "英文粗体";
        mTextFont[3] = "英文斜体";
        mTextFont[4] = "英文粗斜";
    }

    /**
     * Grid position pos maps straight to mTextColors[pos], and getColorIndex searches this same
     * order, so the resource order here fixes both the layout and the lookup.
     */
    private void initTextColor() {
        mTextColors[0] = getResources().getColor(R.color.text_color1);
        mTextColors[1] = getResources().getColor(R.color.text_color2);
        mTextColors[2] = getResources().getColor(R.color.text_color3);
        mTextColors[3] = getResources().getColor(R.color.text_color4);
        mTextColors[4] = getResources().getColor(R.color.text_color5);
        mTextColors[5] = getResources().getColor(R.color.text_color6);
        mTextColors[6] = getResources().getColor(R.color.text_color7);
        mTextColors[7] = getResources().getColor(R.color.text_color8);
        mTextColors[8] = getResources().getColor(R.color.text_color9);
        mTextColors[9] = getResources().getColor(R.color.text_color10);
        mTextColors[10] = getResources().getColor(R.color.text_color11);
        mTextColors[11] = getResources().getColor(R.color.text_color12);
        mTextColors[12] = getResources().getColor(R.color.text_color13);
        mTextColors[13] = getResources().getColor(R.color.text_color14);
        mTextColors[14] = getResources().getColor(R.color.text_color15);
        mTextColors[15] = getResources().getColor(R.color.text_color16);
        mTextColors[16] = getResources().getColor(R.color.text_color17);
        mTextColors[17] = getResources().getColor(R.color.text_color18);
        mTextColors[18] = getResources().getColor(R.color.text_color19);
        mTextColors[19] = getResources().getColor(R.color.text_color20);
        mTextColors[20] = getResources().getColor(R.color.text_color21);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are packed by TextFontColorActivity.initTabHost; seeding the statics here
        // means pressing complete without any tap returns the incoming color and font unchanged.
        mTextContent = getIntent().getExtras().getString(
                CustomTextFontColorActivity.TEXT_CONTENT);
        initTextColor();
        TextFontColorActivity.mCurColor = getIntent().getExtras().getInt(
                CustomTextFontColorActivity.TEXT_COLOR);
        TextFontColorActivity.mFontIndex = getIntent().getExtras().getInt(
                CustomTextFontColorActivity.TEXT_FONT_INDEX);
        initTextFont();
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.customtextfontcolor);
        mListView = (ListView) findViewById(R.id.text_font_listview);
        mTextColorGridView = (GridView) findViewById(R.id.color_grid);
        mTextColorGridView.setNumColumns(7);
        mTextColorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // The tapped color becomes the shared current color, the font list is redrawn with
                // it, and the grid moves its highlight to the tapped cell.
                TextFontColorActivity.mCurColor = mTextColors[pos];
                mFontAdapter.setColor(mTextColors[pos]);
                mFontAdapter.notifyDataSetChanged();
                mTextColorAdapter.setCurSelectIndex(pos);
                mTextColorAdapter.notifyDataSetChanged();
            }

        });

        initTextColor();
        mTextColorGridView.setHorizontalSpacing(Util.dip2px(this, 5));
        mTextColorGridView.setVerticalSpacing(Util.dip2px(this, 5));
        mTextColorAdapter = new CustomTextColorAdapter(mTextColors, this);
        mTextColorGridView.setAdapter(mTextColorAdapter);
        TextFontColorActivity.mCurColor = getIntent().getExtras().getInt(TEXT_COLOR);
        // Highlights the preset equal to the incoming color; a color outside the palette falls
        // back to cell 0.
        mTextColorAdapter.setCurSelectIndex(getColorIndex(getIntent().getExtras().getInt(TEXT_COLOR)));

        // The font adapter starts from the incoming color and font index and is given the text
        // content as well.
        mFontAdapter = new CustomTextFontAdapter(mTextFont, this, getIntent().getExtras().getInt(
                TEXT_COLOR), getIntent().getExtras().getInt(TEXT_FONT_INDEX), mTextContent);
        mFontAdapter.setCurSelectIndex(getIntent().getExtras().getInt(
                CustomTextFontColorActivity.TEXT_FONT_INDEX));
        mListView.setAdapter(mFontAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // The font index is the list position, 0 to 4, matching the order of mTextFont.
                TextFontColorActivity.mFontIndex = pos;
                mFontAdapter.setCurSelectIndex(pos);
                mFontAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Linear search for the first exact ARGB match; for example a color equal to mTextColors[5]
     * returns 5. When nothing matches, result stays 0, so the first cell is highlighted.
     */
    private int getColorIndex(int color) {
        int result = 0;
        for (int i = 0; i < mTextColors.length; i++) {
            if (color == mTextColors[i]) {
                result = i;
                break;
            }
        }
        return result;
    }

}
