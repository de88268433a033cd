/*
 * Holds fixed design measurements as public constants, plus a design size that can be changed and
 * is shared by the whole process, and two helpers. adjustDesignSize swaps designWidth and
 * designHeight so that the width follows the current screen orientation. pxToSp turns a pixel size
 * into a whole scaled-pixel count using the display's scaledDensity. The design size fields and
 * screenFlagAdapted are public, static and unsynchronized, so any caller may read or change them,
 * and every later reader sees each change.
 */
package com.lanvivia.screen;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Final, so no subclass can add to it; all members are static, so callers reach them through the
 * class name.
 */
public final class ScreenAdapter {

    /**
     * As compile-time constants, these values are copied into any class that reads them, so a
     * changed value takes effect in a reader only after that reader is rebuilt.
     */
    public static final float designDim002 = 114.0f;
    public static final float designDim003 = 48.0f;
    /**
     * Some constants are int and some are float. Dividing two int constants truncates:
     * designDim005 / designDim004 is 210 / 78 = 2, while a float operand keeps the fraction, as in
     * 210 / 78.0f, which is about 2.69.
     */
    public static final int designDim004 = 78;
    public static final int designDim005 = 210;
    /**
     * A float constant used where an int is needed takes an explicit cast that truncates, so (int)
     * designDim018 gives 214, not 215.
     */
    public static final float designDim006 = 300.0f;
    public static final float designDim007 = 72.0f;
    public static final int designDim008 = 114;
    public static final int designDim009 = 246;
    public static final float designDim010 = 250.0f;
    public static final float designDim011 = 38.0f;
    public static final int designDim012 = 33;
    public static final int designDim013 = 255;
    public static final float designDim014 = 130.0f;
    public static final float designDim015 = 35.0f;
    public static final int designDim016 = 380;
    public static final int designDim017 = 255;
    /**
     * A decimal float such as 214.8f holds the nearest float value, so comparing it by == with the
     * double 214.8 gives false; compare it as a float.
     */
    public static final float designDim018 = 214.8f;
    public static final float designDim019 = 74.4f;
    public static final int designDim020 = 29;
    public static final int designDim021 = 374;
    /**
     * Equal values under different names, such as designDim018, designDim022 and designDim028, all
     * 214.8f, are independent constants; editing one changes no other.
     */
    public static final float designDim022 = 214.8f;
    public static final float designDim023 = 74.4f;
    public static final int designDim024 = 270;
    public static final int designDim025 = 374;
    public static final float designDim026 = 36.0f;
    public static final float designDim027 = 512.6f;
    public static final float designDim028 = 214.8f;
    public static final float designDim029 = 74.4f;
    public static final int designDim030 = 29;
    public static final int designDim031 = 400;
    public static final float designDim032 = 214.8f;
    public static final float designDim033 = 74.4f;
    public static final int designDim034 = 270;
    public static final int designDim035 = 400;
    public static final float designDim036 = 30.0f;
    public static final float designDim037 = 36.0f;
    public static final float designDim038 = 360.0f;
    public static final float designDim039 = 39.6f;
    public static final int designDim040 = 29;
    public static final int designDim041 = 335;
    public static final float designDim042 = 518.2f;
    public static final float designDim043 = 512.4f;
    public static final float designDim044 = 454.8f;
    public static final float designDim045 = 72.0f;
    public static final int designDim046 = 29;
    public static final int designDim047 = 68;
    public static final float designDim048 = 28.8f;
    public static final float designDim049 = 27.6f;
    public static final int designDim050 = 65;
    public static final int designDim051 = 81;
    public static final float designDim052 = 95.0f;
    public static final float designDim053 = 36.0f;
    public static final int designDim054 = 432;
    public static final int designDim055 = 158;
    public static final float designDim056 = 48.0f;
    public static final float designDim057 = 48.0f;
    public static final float designDim058 = 36.0f;
    public static final float designDim059 = 33.6f;
    public static final int designDim060 = 432;
    public static final int designDim061 = 265;
    public static final float designDim062 = 48.0f;
    public static final float designDim063 = 48.0f;
    public static final float designDim064 = 28.8f;
    public static final float designDim065 = 27.6f;
    public static final int designDim066 = 62;
    public static final int designDim067 = 162;
    public static final float designDim068 = 21.6f;
    public static final float designDim069 = 28.6f;
    public static final int designDim070 = 62;
    public static final int designDim071 = 268;
    public static final float designDim072 = 296.8f;
    public static final float designDim073 = 276.8f;
    public static final float designDim074 = 412.8f;
    public static final float designDim075 = 52.8f;
    public static final int designDim076 = 33;
    public static final int designDim077 = 22;
    public static final float designDim078 = 518.2f;
    public static final int designDim079 = 29;
    public static final int designDim080 = 275;
    public static final float designDim081 = 24.7f;
    public static final float designDim082 = 28.6f;
    public static final int designDim083 = 65;
    public static final int designDim084 = 290;
    public static final float designDim085 = 205.0f;
    public static final float designDim086 = 48.0f;
    public static final int designDim087 = 100;
    public static final int designDim088 = 286;
    public static final float designDim089 = 158.4f;
    public static final float designDim090 = 72.0f;
    public static final int designDim091 = 328;
    public static final int designDim092 = 275;
    public static final float designDim093 = 214.8f;
    public static final float designDim094 = 74.4f;
    public static final int designDim095 = 29;
    public static final int designDim096 = 380;
    public static final float designDim097 = 214.8f;
    public static final float designDim098 = 74.4f;
    public static final int designDim099 = 270;
    public static final int designDim100 = 380;
    public static final float designDim101 = 147.6f;
    public static final float designDim102 = 38.4f;
    public static final int designDim103 = 370;
    public static final int designDim104 = 475;
    public static final float designDim105 = 40.0f;
    public static final int designDim106 = 65;
    public static final int designDim107 = 45;
    public static final float designDim108 = 330.0f;
    public static final float designDim109 = 48.0f;
    public static final int designDim110 = 100;
    public static final int designDim111 = 78;
    public static final float designDim112 = 28.0f;
    public static final float designDim113 = 454.8f;
    public static final float designDim114 = 72.0f;
    public static final int designDim115 = 29;
    public static final int designDim116 = 174;
    public static final float designDim117 = 19.2f;
    public static final float designDim118 = 31.2f;
    public static final int designDim119 = 65;
    public static final int designDim120 = 193;
    public static final float designDim121 = 95.0f;
    public static final float designDim122 = 40.0f;
    public static final int designDim123 = 65;
    public static final int designDim124 = 140;
    public static final float designDim125 = 360.0f;
    public static final float designDim126 = 48.0f;
    public static final int designDim127 = 100;
    public static final int designDim128 = 188;
    public static final float designDim129 = 454.8f;
    public static final float designDim130 = 72.0f;
    public static final float designDim131 = 100.0f;
    public static final int designDim132 = 35;
    public static final int designDim133 = 130;
    public static final int designDim134 = 180;
    public static final int designDim135 = 230;
    public static final int designDim136 = 280;
    public static final float designDim137 = 214.8f;
    public static final float designDim138 = 74.4f;
    public static final int designDim139 = 151;
    public static final int designDim140 = 380;
    public static final float designDim141 = 30.0f;
    public static final float designDim142 = 32.0f;
    public static final float designDim143 = 34.0f;
    public static final float designDim144 = 200.0f;
    public static final float designDim145 = 75.0f;
    public static final float designDim146 = 28.0f;
    public static final float designDim147 = 250.0f;
    public static final float designDim148 = 80.0f;
    public static final float designDim149 = 100.0f;
    public static final float designDim150 = 95.0f;
    public static final float designDim151 = 85.0f;
    public static final float designDim152 = 280.0f;
    public static final float designDim153 = 150.0f;
    public static final float designDim154 = 150.0f;
    public static final float designDim155 = 42.0f;
    public static final float designDim156 = 30.0f;
    public static final float designDim157 = 22.0f;
    public static final float designDim158 = 250.0f;
    public static final float designDim159 = 35.0f;
    public static final int designDim160 = 33;
    public static final int designDim161 = 255;
    public static final float designDim162 = 548.0f;
    public static final float designDim163 = 216.0f;
    public static final float designDim164 = 456.0f;
    public static final float designDim165 = 237.0f;
    public static final float designDim166 = 150.0f;
    public static final float designDim167 = 45.0f;
    public static final int designDim168 = 160;
    public static final int designDim169 = 6;
    public static final float designDim170 = 220.0f;
    public static final float designDim171 = 40.0f;
    public static final int designDim172 = 45;
    public static final int designDim173 = 58;
    public static final float designDim174 = 150.0f;
    public static final float designDim175 = 53.0f;
    public static final int designDim176 = 261;
    public static final int designDim177 = 113;
    public static final float designDim178 = 150.0f;
    public static final float designDim179 = 53.0f;
    public static final int designDim180 = 45;
    public static final int designDim181 = 113;
    public static final float designDim182 = 475.0f;
    public static final float designDim183 = 518.2f;
    public static final float designDim184 = 34.0f;
    public static final float designDim185 = 600.2f;
    public static final float designDim186 = 34.0f;
    public static final float designDim187 = 160.0f;
    public static final float designDim188 = 70.0f;
    public static final float designDim189 = 24.0f;
    public static final float designDim190 = 180.0f;
    public static final float designDim191 = 70.0f;
    public static final float designDim192 = 28.0f;
    public static final float designDim193 = 110.0f;
    public static final float designDim194 = 100.0f;
    public static final float designDim195 = 36.0f;
    public static final float designDim196 = 46.0f;
    public static final float designDim197 = 36.0f;
    public static final float designDim198 = 46.0f;
    public static final float designDim199 = 21.0f;
    public static final float designDim200 = 33.0f;
    public static final float designDim201 = 32.0f;
    /**
     * Holds 0.0f; used as a divisor in float arithmetic it gives Infinity or NaN, not an
     * exception.
     */
    public static final float designDim202 = 0.0f;
    public static final float designDim203 = 90.0f;
    public static final float designDim204 = 310.0f;
    public static final float designDim205 = 95.0f;
    public static final float designDim206 = 36.0f;
    public static final float designDim207 = 32.0f;
    public static final float designDim208 = 95.0f;
    public static final float designDim209 = 360.0f;
    public static final float designDim210 = 200.0f;
    public static final float designDim211 = 90.0f;
    public static final float designDim212 = 512.6f;
    public static final float designDim213 = 454.8f;
    public static final float designDim214 = 72.0f;
    public static final int designDim215 = 29;
    public static final int designDim216 = 140;
    public static final float designDim217 = 232.8f;
    public static final float designDim218 = 64.8f;
    public static final int designDim219 = 139;
    public static final int designDim220 = 52;
    public static final float designDim221 = 114.0f;
    public static final float designDim222 = 48.0f;
    public static final int designDim223 = 55;
    public static final int designDim224 = 102;
    public static final float designDim225 = 328.8f;
    public static final float designDim226 = 300.0f;
    public static final float designDim227 = 72.0f;
    public static final int designDim228 = 114;
    public static final int designDim229 = 140;
    public static final float designDim230 = 26.0f;
    public static final float designDim231 = 454.8f;
    public static final float designDim232 = 72.0f;
    public static final int designDim233 = 29;
    /**
     * Declared after the others, but it is still a constant initializer, so its place in the list
     * changes nothing; it has the same value, 246, as designDim009.
     */
    public static final int designDim001 = 246;

    /**
     * Starts as a landscape size, 1280 wide by 720 high. adjustDesignSize swaps the pair in place,
     * so readers see whichever orientation was applied last.
     */
    public static float designWidth = 1280f;
    public static float designHeight = 720f;
    /**
     * Starts false, and this class never changes it; any change comes through the public field.
     */
    public static boolean screenFlagAdapted = false;

    // 按当前屏幕方向交换设计稿的宽高
    private static void adjustDesignSize(Context context) {
        // Reads the configuration orientation on each call. For an orientation that is neither
        // portrait nor landscape, such as undefined, neither branch runs and the size stays as it
        // is.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
           // Portrait wants width 720. From the starting 1280 x 720, the swap gives 720 x 1280; a
           // second portrait call sees 720 and does nothing, so repeated calls leave the pair as
           // it is.
           if(designWidth != 720) {
               float temp = designWidth;
               // Precondition: the pair holds 1280 and 720 in some order, since designWidth is
               // compared with the literal 720, not with designHeight.
               designWidth = designHeight;
               designHeight = temp;
           }
        } else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape wants width 1280: a 720 x 1280 pair swaps back to 1280 x 720, and a pair
            // that is already landscape is left alone.
            if(designWidth != 1280) {
                float temp = designWidth;
                designWidth = designHeight;
                designHeight = temp;
            }
        }
    }

    /**
     * Divides by scaledDensity, which on Android includes the user's font scale, then rounds by
     * adding 0.5 and truncating with the int cast.
     */
    public static int pxToSp(Context context, float pxValue) {
        // Nothing is cached here; the metric is read from the context's resources on every call.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 48 px at scaledDensity 3.0 gives 16.0 + 0.5 = 16.5, cast to 16, and 50 px gives
        // 16.67 + 0.5 = 17.17, cast to 17. The cast truncates toward zero, so -50 px gives -16.67
        // + 0.5 = -16.17, which becomes -16; negative values round up.
        return (int) (pxValue / fontScale + 0.5f);
    }

}
