/*
 * Gives a TextView a filled Material shape with rounded corners as its background, coloured from a
 * colour string.
 */
package com.selsalin.nextbus.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class GuiRenderHelper
{
    /**
     * Fills the view's background with the colour ("#RRGGBB"), all corners rounded.
     */
    public static void setRoundedCorner(TextView view, String color)
    {
        // ShapeAppearanceModel takes the corner size 15 in pixels, not dp, so the rounding looks
        // smaller on denser screens.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED,
                                                                                                         15.0F).build();
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
        // and nothing here catches it.
        shapeDrawable.setFillColor(ColorStateList.valueOf(Color.parseColor(color)));
        ViewCompat.setBackground(view, shapeDrawable);
    }
}
