/*
 * Lays out a paged vertical list of items in fixed slots and lets a touch select one. update
 * splits the list height into itemsPerPage equal slots from the top down, so it must run after
 * setItemsPerPage, setSize, setPosition and the gap setters. notifyChange then gives each item its
 * slot's bounds, with items on different pages sharing the same slots. draw shows only the current
 * page, with an optional highlight behind the selected slot and separators between items. A touch
 * selects a slot and stores the global index, page times itemsPerPage plus slot; changing page
 * clears the selection.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.GameCamera;

public class TabList extends InputAdapter
{
    /**
     * Item contract: the list places items through setBound and renders them through draw.
     */
    public interface TabListItem
    {
        void draw(SpriteBatch batch);

        float getX();

        float getY();

        void setBound(float x, float y, float width, float height);
    }

    private static final float ITEM_GAP_DEFAULT = 0;

    private static final float TOP_GAP = 0;

    private static final float BOTTOM_GAP = 0;

    private Array<TabListItem> items;

    private GameCamera mCamera;

    private float topGap;

    private float bottomGap;

    private float itemGap;

    private int itemsPerPage;

    private int numberOfPage;

    private int currentPage;

    private int currentSelectedIndex;

    private Sprite selectSprite;

    private Sprite itemSeperateLine;

    private float listWidth;

    private float listHeight;

    private float widthPerItem;

    private float heightPerItem;

    private float tabX;

    private float tabY;

    /**
     * Bottom-left corner of each slot on a page, indexed by slot and filled by update.
     */
    private float[] itemX;

    private float[] itemY;

    /**
     * One separator copy per slot, placed along that slot's top edge.
     */
    private Sprite[] seperateLines;

    private int currentSinglePageIndex;

    private boolean isItemSelected;

    public TabList(GameCamera camera)
    {
        mCamera = camera;
        items = new Array<TabListItem>(false, 10, TabListItem.class);
        topGap = TOP_GAP;
        bottomGap = BOTTOM_GAP;
        itemGap = ITEM_GAP_DEFAULT;
        numberOfPage = 1;
        // -1 means nothing is selected.
        currentSelectedIndex = -1;
    }

    /**
     * selectIndex is the slot on the current page, not an index into items.
     */
    private void setSelect(int selectIndex)
    {
        if (selectSprite != null)
        {
            selectSprite.setPosition(itemX[selectIndex], itemY[selectIndex]);
        }

        isItemSelected = true;
        currentSelectedIndex = currentPage * itemsPerPage + selectIndex;
    }

    public void addItem(TabListItem item)
    {
        items.add(item);
        // Needs a positive itemsPerPage first. Example: 7 items at 3 per page give 6/3+1 = 3
        // pages; 0 items give 1 page, since -1/3 truncates to 0.
        numberOfPage = (items.size - 1) / itemsPerPage + 1;
    }

    public void clear()
    {
        // Leaves the page count, current page and selection as they were.
        items.clear();
    }

    public void draw(SpriteBatch batch)
    {
        final int size = items.size;
        // The highlight is drawn first, so items appear over it.
        if (isItemSelected && selectSprite != null)
        {
            selectSprite.draw(batch);
        }

        for (int i = 0; i < size; i++)
        {
            int fromIndex = currentPage * itemsPerPage;
            int toIndex = (currentPage + 1) * itemsPerPage;
            TabListItem tabItem = items.get(i);
            if (fromIndex <= i && i < toIndex)
            {
                tabItem.draw(batch);
                // The first item on a page gets no separator; the others get the line at their
                // slot's top, between them and the item above.
                if (i > fromIndex && itemSeperateLine != null)
                {
                    seperateLines[i % itemsPerPage].draw(batch);
                }
            }
        }
    }

    public TabListItem getCurrentItem()
    {
        // null when nothing is selected or the stored index no longer fits the list.
        if (currentSelectedIndex < 0 || currentSelectedIndex >= items.size)
        {
            return null;
        }
        else
        {
            return items.get(currentSelectedIndex);
        }
    }

    public float getItemHeight()
    {
        return heightPerItem;
    }

    public float getItemWidth()
    {
        return widthPerItem;
    }

    public Array<TabListItem> getListItems()
    {
        // Returns the live array; changing it directly skips the page-count update done by addItem
        // and removeItem.
        return items;
    }

    public void nextPage()
    {
        if (currentPage < numberOfPage - 1)
        {
            currentPage++;
            removeSelect();
        }
    }

    public void notifyChange()
    {
        // Every item, on any page, gets the bounds of slot i % itemsPerPage; update must have
        // filled itemX and itemY first.
        for (int i = 0, n = items.size; i < n; i++)
        {
            TabListItem tabItem = items.get(i);
            tabItem.setBound(itemX[i % itemsPerPage],
                    itemY[i % itemsPerPage],
                    widthPerItem,
                    heightPerItem);
        }
    }

    public void previousPage()
    {
        if (currentPage > 0)
        {
            currentPage--;
            removeSelect();
        }
    }

    public void process(float dt)
    {
    }

    public void removeItem(TabListItem item)
    {
        // indexOf compares by identity; removing the selected item clears the selection.
        if (items.indexOf(item, true) == currentSelectedIndex)
        {
            removeSelect();
        }
        items.removeValue(item, false);
        numberOfPage = (items.size - 1) / itemsPerPage + 1;
    }

    public void removeSelect()
    {
        isItemSelected = false;
        currentSelectedIndex = -1;
    }

    public void setBottomGap(float bottomGap)
    {
        this.bottomGap = bottomGap;
    }

    public void setItemGap(float itemGap)
    {
        this.itemGap = itemGap;
    }

    public void setItemSeperateLine(Sprite itemSeparateLine)
    {
        this.itemSeperateLine = itemSeparateLine;
    }

    public void setItemsPerPage(int itemsPerPage)
    {
        this.itemsPerPage = itemsPerPage;
    }

    public void setPosition(float x, float y)
    {
        tabX = x;
        tabY = y;
    }

    public void setSelectBGImage(Sprite selectSprite)
    {
        this.selectSprite = selectSprite;
    }

    public void setSize(float width, float height)
    {
        listWidth = width;
        listHeight = height;
    }

    public void setTopGap(float topGap)
    {
        this.topGap = topGap;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Maps the window position to game coordinates through the camera before hit-testing
        // slots; slot edges count as hits.
        Vector3 unProjectPos = GameCamera.fromWindowToGameCoordinate(mCamera,
                screenX,
                screenY);
        for (int i = 0; i < itemsPerPage; i++)
        {
            if (itemX[i] <= unProjectPos.x && itemX[i] + widthPerItem >= unProjectPos.x)
            {
                if (itemY[i] <= unProjectPos.y && itemY[i] + heightPerItem >= unProjectPos.y)
                {
                    // Only slots that hold an item on this page can be chosen: with 7 items, 3 per
                    // page and page 2, 7-6 = 1, so only slot 0 qualifies.
                    if (items.size - itemsPerPage * currentPage > i)
                    {
                        setSelect(i);
                        System.out.println("Touch tablist:" + i);
                        System.out.println("Touch index:" + (currentPage * itemsPerPage + i));
                    }
                }
            }
        }
        // InputAdapter returns false, so the touch is not marked handled and later input
        // processors still receive it.
        return super.touchDown(screenX, screenY, pointer, button);
    }

    public void update()
    {
        itemX = new float[itemsPerPage];
        itemY = new float[itemsPerPage];
        seperateLines = new Sprite[itemsPerPage];
        widthPerItem = listWidth;
        // Example: height 300, no gaps and 3 per page give 100 per slot; the top, bottom and
        // between-slot gaps reduce it.
        heightPerItem = (listHeight - topGap - bottomGap - (itemsPerPage - 1) * itemGap)
                / itemsPerPage;

        if (selectSprite != null)
        {
            selectSprite.setSize(widthPerItem, heightPerItem);
        }
        if (itemSeperateLine != null)
        {
            itemSeperateLine.setSize(widthPerItem, itemSeperateLine.getHeight());
            for (int i = 0; i < seperateLines.length; i++)
            {
                // Each slot gets its own copy so each can hold a different position.
                seperateLines[i] = new Sprite(itemSeperateLine);
            }
        }

        for (int i = 0; i < itemsPerPage; i++)
        {
            itemX[i] = tabX;
            // Slot 0 is at the top in a y-up space: with tabY 0, height 300 and 100 per slot, the
            // slots start at 200, 100 and 0.
            itemY[i] = tabY + listHeight
                    - topGap
                    - (i + 1) * heightPerItem
                    - i * itemGap;
            if (itemSeperateLine != null)
            {
                seperateLines[i].setPosition(itemX[i], itemY[i] + heightPerItem);
            }
        }
    }
}
