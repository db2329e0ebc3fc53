/*
 * Resizes text in a view hierarchy to a percentage of each view's first-seen text size. scaleFonts
 * walks a ViewGroup recursively and hands each TextView, subclasses included, to scaleFont. Any
 * view whose id is in the ignore list is skipped together with everything under it. scaleFont
 * takes the size recorded in the shared weak map on a view's first visit, so repeated calls scale
 * from that size rather than compounding.
 */
package com.zaldanix.clchat.helpers;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.WeakHashMap;

public class FontScaleHelper 
{
    private static final String TAG = "FontScaleHelper";
    
    // Weak keys, so a view of a destroyed activity is not kept by this map
    private static WeakHashMap<View, Float> OriginalValues = new WeakHashMap<View, Float>();
    
    /**
     * Null trees and percentages of zero or less are ignored; 100 restores the recorded sizes.
     */
    public static void scaleFonts(ViewGroup viewTree, int nScalePercentage, int[] arayIgnoreIds)
    {
        if (viewTree == null)
            return;
        
        if (nScalePercentage <= 0)
            return;
        
        final int childCount = viewTree.getChildCount();
        for (int i = 0; i < childCount; ++i) 
        {
            
            final View child = viewTree.getChildAt(i);
            
            if (isIgnoreId(arayIgnoreIds, child.getId()) == true)
                continue;
            
            // ViewGroup is checked first, so containers are recursed into rather than scaled.
            if (child instanceof ViewGroup) 
            {
                scaleFonts((ViewGroup) child, nScalePercentage, arayIgnoreIds);
            } 
            else if (child instanceof TextView) 
            {
                scaleFont( ((TextView) child), nScalePercentage );
            }
        }
    }

    public static void scaleFont(TextView object, int nScalePercentage) 
    {
        if (object == null)
            return;
        
        if (nScalePercentage <= 0)
            return;
        
        float fOrigSize =  getOriginalSize(object);
        
        float fScaledVal = getTextSize(fOrigSize, nScalePercentage);
        // getTextSize reports pixels, so the new size is set in pixels too: 40px at 150% becomes
        // 60px, and a second call at 150% still gives 60px.
        object.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScaledVal);
    }
    
    // Remembers the first seen size of each view so repeated scaling is not cumulative
    private static float getOriginalSize(TextView object)
    {
        // Once a size is recorded, later size changes made elsewhere are not picked up; the stored
        // value wins.
        float fRetVal = object.getTextSize();
        
        if (OriginalValues.containsKey(object))
            fRetVal = OriginalValues.get(object);
        else
            OriginalValues.put(object, fRetVal);
                
        return fRetVal;
    }
    
    /**
     * False for a null or empty list.
     */
    private static boolean isIgnoreId(int[] a_arrayIgnoreIds, int a_nCurId)
    {
        boolean bRetVal = false;
        
        if (a_arrayIgnoreIds == null || a_arrayIgnoreIds.length == 0)
            return bRetVal;
        
        for (int nIgnoreId : a_arrayIgnoreIds)
        {
            if (nIgnoreId == a_nCurId)
            {
                bRetVal = true;
                break;
            }
        }
        
        return bRetVal;
    }

    private static float getTextSize(float fOriginal, int nScalePercentage)
    {
        // Multiplying before dividing in float keeps fractions, e.g. 15px at 110% gives 16.5px.
        return ( (fOriginal * nScalePercentage) / 100);
    }
}
