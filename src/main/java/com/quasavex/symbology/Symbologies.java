/*
 * Keeps the decoder's per-symbology settings, with one nested class per symbology, and moves each
 * setting between Android preferences, read and written through PrefUtil, and the native decoder,
 * set through CortexDecoderLibrary.CRD_Set. In each class the is/get methods read a stored int,
 * and restoreSavedSettings sends the stored values to the decoder. saveProperties sends the public
 * fields to the decoder without writing preferences, and most setters write the preference first
 * and then the matching decoder parameter. setDefaults goes through those setters, so it updates
 * preferences and decoder together. The preferences and the public fields are separate copies of
 * the state: a value applied by saveProperties is not stored, and the next restoreSavedSettings
 * replaces it with the stored one. Checksum choices are stored as enum ordinals, while polarity
 * choices are stored as -1, 0 or 1.
 */
package com.quasavex.symbology;

import android.content.Context;
import android.util.Log;

import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.util.PrefUtil;

/**
 * Never instantiated, because the private constructor leaves only static members. Every nested
 * property class is static, so callers create one directly, for example new
 * Symbologies.Code128Properties(), with no outer instance.
 */
public final class Symbologies {

    /**
     * Log tag built from the class's simple name. Only the Pharmacode bound setters use it, when
     * they log that an out-of-range argument was clamped.
     */
    private static final String TAG = Symbologies.class.getSimpleName();

    private Symbologies() {}

    /**
     * Checksum choice shared by the Matrix, IATA, Straight, NEC and Hong Kong 2 of 5 classes.
     * Their setters store and send ordinal(), and their getters and saveProperties map 0, 1 and 2
     * to these constants in declaration order. Reordering the constants would therefore change
     * what an already stored preference means.
     */
    public enum Symbology2of5PropertiesChecksum {
        Checksum_Disabled,
        Checksum_Enabled,
        Checksum_EnabledStripCheckCharacter
    }

    /**
     * Mutable static starting value for the checksumProperties field of the five 2 of 5 classes.
     * Each instance copies it once, when its field initializer runs. Assigning a new value here
     * affects only instances created afterwards, and every new instance of any of the five classes
     * starts from whatever value this holds at that moment.
     */
    public static Symbology2of5PropertiesChecksum checksumProperty = Symbology2of5PropertiesChecksum.Checksum_Disabled;

    /**
     * Polarity choice for Aztec. Unlike the checksum enums, its ordinal is not what gets stored:
     * AztecProperties maps LightOnDark to -1, Either to 0 and DarkOnLight to 1, for both the
     * preference and decoder parameter 211. The order of the constants therefore has no effect on
     * stored data.
     */
    public enum AztecPropertiesPolarity {
        AztecPropertiesPolarity_DarkOnLight,
        AztecPropertiesPolarity_LightOnDark,
        AztecPropertiesPolarity_Either
    }

    /**
     * Polarity choice for QR, mapped by QRProperties to -1, 0 or 1 in the same way as the Aztec
     * enum, with the result going to decoder parameter 210.
     */
    public enum QRPropertiesPolarity {
        QRPropertiesPolarity_DarkOnLight,
        QRPropertiesPolarity_LightOnDark,
        QRPropertiesPolarity_Either
    }

    /**
     * Polarity choice for GoCode, mapped by GoCodeProperties to -1, 0 or 1 and sent to decoder
     * parameter 212.
     */
    public enum GoCodePropertiesPolarity {
        GoCodePropertiesPolarity_DarkOnLight,
        GoCodePropertiesPolarity_LightOnDark,
        GoCodePropertiesPolarity_Either
    }

    /**
     * Polarity choice for Grid Matrix, mapped by GridMatrixProperties to -1, 0 or 1 and sent to
     * decoder parameter 214.
     */
    public enum GridMatrixPropertiesPolarity {
        GridMatrixPropertiesPolarity_DarkOnLight,
        GridMatrixPropertiesPolarity_LightOnDark,
        GridMatrixPropertiesPolarity_Either
    }

    /**
     * Polarity choice for Data Matrix, mapped by DataMatrixProperties to -1, 0 or 1 and sent to
     * decoder parameter 209.
     */
    public enum DataMatrixPropertiesPolarity {
        DataMatrixPropertiesPolarity_DarkOnLight,
        DataMatrixPropertiesPolarity_LightOnDark,
        DataMatrixPropertiesPolarity_Either
    }

    /**
     * Polarity choice for DotCode, mapped by DotCodeProperties to -1, 0 or 1 and sent to decoder
     * parameter 215.
     */
    public enum DotCodePropertiesPolarity {
        DotCodePropertiesPolarity_DarkOnLight,
        DotCodePropertiesPolarity_LightOnDark,
        DotCodePropertiesPolarity_Either
    }

    public enum DLProperties {
        DLProperties_Enabled,
        DLProperties_Disabled
    }

    /**
     * MSI Plessey checksum modes. setChecksumProperties stores and sends ordinal(), which gives 0
     * to 3 in declaration order. getChecksumProperties and saveProperties use the same 0 to 3
     * numbering, so the order of the constants is part of the stored format.
     */
    public enum MSIPlesseyPropertiesChecksum {
        MSIPlesseyPropertiesChecksum_Disabled,
        MSIPlesseyPropertiesChecksum_EnabledMod10,
        MSIPlesseyPropertiesChecksum_EnabledMod10_10,
        MSIPlesseyPropertiesChecksum_EnabledMod11_10
    }

    /**
     * Code 11 checksum modes. Their ordinals 0, 1 and 2 are both the stored preference value and
     * the value sent to decoder parameter 239, so the order of the constants must stay as it is.
     */
    public enum Code11PropertiesChecksum {
        Code11PropertiesChecksum_Disabled,
        Code11PropertiesChecksum_Enabled1Digit,
        Code11PropertiesChecksum_Enabled2Digit
    }

    /**
     * Codabar checksum modes. Ordinals 0 to 2 are stored and sent to decoder parameter 202, and
     * the getter maps them back in the same order.
     */
    public enum CodabarPropertiesChecksum {
        CodabarPropertiesChecksum_Disabled,
        CodabarPropertiesChecksum_Enabled,
        CodabarPropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Code 39 checksum modes. Ordinals 0 to 2 are stored and sent to decoder parameter 200, and
     * saveProperties maps them to the same numbers.
     */
    public enum Code39PropertiesChecksum {
        Code39PropertiesChecksum_Disabled,
        Code39PropertiesChecksum_Enabled,
        Code39PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Interleaved 2 of 5 checksum modes. Ordinals 0 to 2 are stored and sent to decoder parameter
     * 201, matching the numbers saveProperties computes.
     */
    public enum Interleaved2of5PropertiesChecksum {
        Interleaved2of5PropertiesChecksum_Disabled,
        Interleaved2of5PropertiesChecksum_Enabled,
        Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Composite code settings made of three component flags, each kept as a preference and as
     * decoder parameter 107, 108 or 109. There is no stored master switch: the overall state is
     * derived from the three flags when reading, and spread across them when writing.
     */
    public static class CompositeCodeProperties implements SymbologyProperties {
        /**
         * These public fields are read only by saveProperties. The Context-based getters and
         * setters work on preferences and never consult them.
         */
        public boolean ccaDecodingEnabled = false;
        public boolean ccbDecodingEnabled = false;
        public boolean cccDecodingEnabled = false;
        /**
         * Master switch that only saveProperties uses. When it is false, all three parameters
         * receive 0, whatever the component fields hold.
         */
        public boolean enabled = false;

        /**
         * Reads the stored int for component A. Only the value 1 counts as enabled, so 0 or any
         * other number returns false.
         */
        public boolean isCcaDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_CompositeCode_ComponentAEnable", 0) == 1;
        }

        /**
         * Reads the component B flag with the same rule: only a stored 1 returns true.
         */
        public boolean isCcbDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_CompositeCode_ComponentBEnable", 0) == 1;
        }

        /**
         * Reads the component C flag with the same rule: only a stored 1 returns true.
         */
        public boolean isCccDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_CompositeCode_ComponentCEnable", 0) == 1;
        }

        /**
         * Derived from the three stored flags rather than read from a key of its own. It is true
         * when any one flag is on, for example A=0, B=1, C=0 gives true, and false only when all
         * three are off.
         */
        public boolean isEnabled(Context context) {
            return isCcaDecodingEnabled(context) || isCcbDecodingEnabled(context) || isCccDecodingEnabled(context);
        }

        /**
         * Sends the three stored flags to the decoder in A, B, C order, using the boolean form of
         * CRD_Set. Preferences and the public fields are left unchanged.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(107, isCcaDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(108, isCcbDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(109, isCccDecodingEnabled(context));
        }

        /**
         * Applies the public fields to the decoder without storing them, so the next
         * restoreSavedSettings replaces these values with the stored ones. Example: enabled=true
         * with only ccbDecodingEnabled=true sends 0, 1, 0 to parameters 107, 108 and 109, while
         * enabled=false sends 0, 0, 0.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(107, this.enabled ? (this.ccaDecodingEnabled ? 1 : 0) : 0);
            CortexDecoderLibrary.CRD_Set(108, this.enabled ? (this.ccbDecodingEnabled ? 1 : 0) : 0);
            CortexDecoderLibrary.CRD_Set(109, this.enabled ? (this.cccDecodingEnabled ? 1 : 0) : 0);
        }

        /**
         * Writes the preference first and then the decoder parameter, both as 1 or 0, so the
         * stored flag and the live decoder value match once the call returns.
         */
        public void setCcaDecodingEnabled(Context context, boolean ccaDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", ccaDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(107, ccaDecodingEnabled ? 1 : 0);
        }

        /**
         * Component B counterpart of setCcaDecodingEnabled, storing and then sending 1 or 0 to
         * parameter 108.
         */
        public void setCcbDecodingEnabled(Context context, boolean ccbDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", ccbDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(108, ccbDecodingEnabled ? 1 : 0);
        }

        /**
         * Component C counterpart, storing and then sending 1 or 0 to parameter 109.
         */
        public void setCccDecodingEnabled(Context context, boolean cccDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", cccDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(109, cccDecodingEnabled ? 1 : 0);
        }

        /**
         * Turns all three components off through the setters, so both preferences and decoder
         * parameters end at 0, and isEnabled returns false afterwards.
         */
        public void setDefaults(Context context) {
            setCcaDecodingEnabled(context, false);
            setCcbDecodingEnabled(context, false);
            setCccDecodingEnabled(context, false);
        }

        /**
         * Sets all three components to the same value. Calling setEnabled(true) and then
         * setCcbDecodingEnabled(false) leaves A and C on, so isEnabled still returns true.
         */
        public void setEnabled(Context context, boolean enabled) {
            setCcaDecodingEnabled(context, enabled);
            setCcbDecodingEnabled(context, enabled);
            setCccDecodingEnabled(context, enabled);
        }
    }
    /**
     * UPC-A settings: eight flags, each with its own preference key and decoder parameter. The
     * parameters are enable 115, EAN-13 conversion 250, system-number strip 254, check-digit strip
     * 256, 2-digit supplement 278, 5-digit supplement 282, add space 286 and supplement required
     * 290.
     */
    public static class UPCAProperties implements SymbologyProperties {
        /**
         * These fields are read only by saveProperties. The Context getters and setters work on
         * preferences and never read them.
         */
        public boolean convertToEAN13Enabled = false;
        public boolean addSpaceEnabled = false;
        public boolean stripUPCASystemNumberDigitEnabled = false;
        public boolean stripCheckDigitEnabled = false;
        public boolean enabled = false;
        public boolean requireSupplemental = false;
        public boolean supplemental2DigitDecodingEnabled = false;
        public boolean supplemental5DigitDecodingEnabled = false;

        /**
         * Like every getter in this class, returns true only when the stored int is exactly 1, so
         * a missing or other value reads as off.
         */
        public boolean isAddSpaceEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_SupplementAddSpace", 0) == 1;
        }

        public boolean isConvertToEAN13Enabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_ConvertToEAN13", 0) == 1;
        }

        /**
         * Reads a stored enable flag of its own. Unlike CompositeCode, UPC-A does not derive its
         * enabled state from its sub-options.
         */
        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_Enable", 0) == 1;
        }

        public boolean isRequireSupplemental(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_StripCheckDigit", 0) == 1;
        }

        public boolean isStripUPCASystemNumberDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", 0) == 1;
        }

        public boolean isSupplemental2DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplemental5DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCA_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends all eight stored flags to the decoder, enable first, in the same parameter order
         * that saveProperties uses. Preferences and the public fields are not changed.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(115, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(250, isConvertToEAN13Enabled(context));
            CortexDecoderLibrary.CRD_Set(254, isStripUPCASystemNumberDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(256, isStripCheckDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(278, isSupplemental2DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(282, isSupplemental5DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(286, isAddSpaceEnabled(context));
            CortexDecoderLibrary.CRD_Set(290, isRequireSupplemental(context));
        }

        /**
         * Sends the eight public fields to the parameters restoreSavedSettings uses, without
         * touching preferences. Unlike CompositeCode, the enabled field does not gate the other
         * options here: each field is sent as it stands, even when enabled is false.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(115, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(250, this.convertToEAN13Enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(254, this.stripUPCASystemNumberDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(256, this.stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(278, this.supplemental2DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(282, this.supplemental5DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(286, this.addSpaceEnabled);
            CortexDecoderLibrary.CRD_Set(290, this.requireSupplemental);
        }

        /**
         * Stores the flag and then sends it to parameter 286. Because the preference is written
         * first, a later restoreSavedSettings resends this same value.
         */
        public void setAddSpaceEnabled(Context context, boolean addSpaceEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementAddSpace", addSpaceEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(286, addSpaceEnabled ? 1 : 0);
        }

        /**
         * Stores the EAN-13 conversion flag and sends it to parameter 250. EAN8Properties uses the
         * neighbouring parameter 251 for its own conversion flag.
         */
        public void setConvertToEAN13Enabled(Context context, boolean convertToEAN13Enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_ConvertToEAN13", convertToEAN13Enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(250, convertToEAN13Enabled ? 1 : 0);
        }

        /**
         * Enables UPC-A and turns the other seven options off. Each setter writes its preference
         * and then its decoder parameter, so the eight calls make sixteen writes and leave both
         * stores in the same state.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setConvertToEAN13Enabled(context, false);
            setStripUPCASystemNumberDigitEnabled(context, false);
            setStripCheckDigitEnabled(context, false);
            setSupplemental2DigitDecodingEnabled(context, false);
            setSupplemental5DigitDecodingEnabled(context, false);
            setAddSpaceEnabled(context, false);
            setRequireSupplemental(context, false);
        }

        /**
         * Stores 1 or 0 under the UPC-A enable key, then sends the same value to parameter 115.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(115, enabled ? 1 : 0);
        }

        /**
         * Stores the supplement-required flag and sends it to parameter 290. The two
         * supplement-length flags are set by separate calls.
         */
        public void setRequireSupplemental(Context context, boolean requireSupplemental) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_SupplementRequired", requireSupplemental ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(290, requireSupplemental ? 1 : 0);
        }

        /**
         * Stores the check-digit strip flag and then sends it to parameter 256.
         */
        public void setStripCheckDigitEnabled(Context context, boolean stripCheckDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripCheckDigit", stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(256, stripCheckDigitEnabled ? 1 : 0);
        }

        /**
         * Stores the system-number strip flag and then sends it to parameter 254.
         */
        public void setStripUPCASystemNumberDigitEnabled(Context context, boolean stripUPCASystemNumberDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", stripUPCASystemNumberDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(254, stripUPCASystemNumberDigitEnabled ? 1 : 0);
        }

        /**
         * Stores the 2-digit supplement flag and then sends it to parameter 278.
         */
        public void setSupplemental2DigitDecodingEnabled(Context context, boolean supplemental2DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement2Digit", supplemental2DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(278, supplemental2DigitDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the 5-digit supplement flag and then sends it to parameter 282.
         */
        public void setSupplemental5DigitDecodingEnabled(Context context, boolean supplemental5DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCA_Supplement5Digit", supplemental5DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(282, supplemental5DigitDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * UPC-E counterpart of UPCAProperties, with its own keys and the parameters 116, 207, 255,
     * 257, 279, 283, 287 and 291. Expansion on 207 takes the place of the UPC-A EAN-13 conversion
     * option.
     */
    public static class UPCEProperties implements SymbologyProperties {
        /**
         * These fields are read only by saveProperties. The getters and setters below use
         * preferences and the decoder directly.
         */
        public boolean expansionEnabled = false;
        public boolean addSpaceEnabled = false;
        public boolean stripUPCESystemNumberDigitEnabled = false;
        public boolean stripCheckDigitEnabled = false;
        public boolean enabled = false;
        public boolean requireSupplemental = false;
        public boolean supplemental2DigitDecodingEnabled = false;
        public boolean supplemental5DigitDecodingEnabled = false;

        /**
         * As with every getter here, only a stored 1 reads as enabled.
         */
        public boolean isAddSpaceEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_SupplementAddSpace", 0) == 1;
        }

        /**
         * Reads the UPC-E enable key, which is separate from the UPC-A key, so the two symbologies
         * can be switched independently.
         */
        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_Enable", 0) == 1;
        }

        /**
         * Reads the expansion flag that is sent to parameter 207. Any stored value other than 1
         * reads as off.
         */
        public boolean isExpansionEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_Expansion", 0) == 1;
        }

        public boolean isRequireSupplemental(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_StripCheckDigit", 0) == 1;
        }

        public boolean isStripUPCESystemNumberDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", 0) == 1;
        }

        public boolean isSupplemental2DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplemental5DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPCE_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends the eight stored UPC-E flags, enable first, to the same parameters saveProperties
         * uses. Preferences are not changed.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(116, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(207, isExpansionEnabled(context));
            CortexDecoderLibrary.CRD_Set(255, isStripUPCESystemNumberDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(257, isStripCheckDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(279, isSupplemental2DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(283, isSupplemental5DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(287, isAddSpaceEnabled(context));
            CortexDecoderLibrary.CRD_Set(291, isRequireSupplemental(context));
        }

        /**
         * Sends the public fields without storing them, so they last only until the next
         * restoreSavedSettings. enabled does not gate the other options; each field is sent as it
         * stands.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(116, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(207, this.expansionEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(255, this.stripUPCESystemNumberDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(257, this.stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(279, this.supplemental2DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(283, this.supplemental5DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(287, this.addSpaceEnabled);
            CortexDecoderLibrary.CRD_Set(291, this.requireSupplemental);
        }

        public void setAddSpaceEnabled(Context context, boolean addSpaceEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementAddSpace", addSpaceEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(287, addSpaceEnabled ? 1 : 0);
        }

        /**
         * Enables UPC-E and turns the other seven options off. Each call goes through a setter, so
         * preferences and decoder parameters end up matching.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setExpansionEnabled(context, false);
            setStripUPCESystemNumberDigitEnabled(context, false);
            setStripCheckDigitEnabled(context, false);
            setSupplemental2DigitDecodingEnabled(context, false);
            setSupplemental5DigitDecodingEnabled(context, false);
            setAddSpaceEnabled(context, false);
            setRequireSupplemental(context, false);
        }

        /**
         * Stores the UPC-E enable flag and then sends it to parameter 116.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(116, enabled ? 1 : 0);
        }

        /**
         * Stores the expansion flag and then sends it to parameter 207.
         */
        public void setExpansionEnabled(Context context, boolean expansionEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Expansion", expansionEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(207, expansionEnabled ? 1 : 0);
        }

        /**
         * Stores the supplement-required flag and then sends it to parameter 291.
         */
        public void setRequireSupplemental(Context context, boolean requireSupplemental) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_SupplementRequired", requireSupplemental ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(291, requireSupplemental ? 1 : 0);
        }

        public void setStripCheckDigitEnabled(Context context, boolean stripCheckDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripCheckDigit", stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(257, stripCheckDigitEnabled ? 1 : 0);
        }

        /**
         * Stores the system-number strip flag and then sends it to parameter 255.
         */
        public void setStripUPCESystemNumberDigitEnabled(Context context, boolean stripUPCESystemNumberDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", stripUPCESystemNumberDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(255, stripUPCESystemNumberDigitEnabled ? 1 : 0);
        }

        public void setSupplemental2DigitDecodingEnabled(Context context, boolean supplemental2DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement2Digit", supplemental2DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(279, supplemental2DigitDecodingEnabled ? 1 : 0);
        }

        public void setSupplemental5DigitDecodingEnabled(Context context, boolean supplemental5DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPCE_Supplement5Digit", supplemental5DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(283, supplemental5DigitDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * EAN-13 settings: six flags, using parameters 117 for enable, 258 for check-digit strip, 280
     * and 284 for the 2-digit and 5-digit supplements, 288 for add space and 292 for supplement
     * required. It has no conversion or system-number option.
     */
    public static class EAN13Properties implements SymbologyProperties {
        /**
         * These fields are read only by saveProperties. The getters and setters work on
         * preferences and the decoder.
         */
        public boolean addSpaceEnabled = false;
        public boolean stripCheckDigitEnabled = false;
        public boolean enabled = false;
        public boolean requireSupplemental = false;
        public boolean supplemental2DigitDecodingEnabled = false;
        public boolean supplemental5DigitDecodingEnabled = false;

        public boolean isAddSpaceEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_SupplementAddSpace", 0) == 1;
        }

        /**
         * Reads the EAN-13 enable key; only a stored 1 counts as enabled.
         */
        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_Enable", 0) == 1;
        }

        public boolean isRequireSupplemental(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_StripCheckDigit", 0) == 1;
        }

        public boolean isSupplemental2DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplemental5DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN13_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends the six stored flags to the decoder, enable first, leaving preferences and fields
         * unchanged.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(117, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(258, isStripCheckDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(280, isSupplemental2DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(284, isSupplemental5DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(288, isAddSpaceEnabled(context));
            CortexDecoderLibrary.CRD_Set(292, isRequireSupplemental(context));
        }

        /**
         * Sends the six public fields without storing them. The enabled field does not gate the
         * supplement or strip options, which are sent as they stand.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(117, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(258, this.stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(280, this.supplemental2DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(284, this.supplemental5DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(288, this.addSpaceEnabled);
            CortexDecoderLibrary.CRD_Set(292, this.requireSupplemental);
        }

        public void setAddSpaceEnabled(Context context, boolean addSpaceEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementAddSpace", addSpaceEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(288, addSpaceEnabled ? 1 : 0);
        }

        /**
         * Enables EAN-13 and turns the five options off, writing both preferences and decoder
         * parameters through the setters.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setStripCheckDigitEnabled(context, false);
            setSupplemental2DigitDecodingEnabled(context, false);
            setSupplemental5DigitDecodingEnabled(context, false);
            setAddSpaceEnabled(context, false);
            setRequireSupplemental(context, false);
        }

        /**
         * Stores the EAN-13 enable flag and then sends it to parameter 117.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(117, enabled ? 1 : 0);
        }

        /**
         * Stores the supplement-required flag and then sends it to parameter 292.
         */
        public void setRequireSupplemental(Context context, boolean requireSupplemental) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_SupplementRequired", requireSupplemental ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(292, requireSupplemental ? 1 : 0);
        }

        public void setStripCheckDigitEnabled(Context context, boolean stripCheckDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_StripCheckDigit", stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(258, stripCheckDigitEnabled ? 1 : 0);
        }

        public void setSupplemental2DigitDecodingEnabled(Context context, boolean supplemental2DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement2Digit", supplemental2DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(280, supplemental2DigitDecodingEnabled ? 1 : 0);
        }

        public void setSupplemental5DigitDecodingEnabled(Context context, boolean supplemental5DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN13_Supplement5Digit", supplemental5DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(284, supplemental5DigitDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * EAN-8 settings: the EAN-13 set of options plus an EAN-13 conversion flag on parameter 251.
     * The parameters are enable 118, check-digit strip 259, conversion 251, supplements 281 and
     * 285, add space 289 and supplement required 293.
     */
    public static class EAN8Properties implements SymbologyProperties {
        /**
         * These fields are read only by saveProperties. The Context getters and setters do not
         * consult them.
         */
        public boolean convertToEAN13Enabled = false;
        public boolean addSpaceEnabled = false;
        public boolean stripCheckDigitEnabled = false;
        public boolean enabled = false;
        public boolean requireSupplemental = false;
        public boolean supplemental2DigitDecodingEnabled = false;
        public boolean supplemental5DigitDecodingEnabled = false;

        public boolean isAddSpaceEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_SupplementAddSpace", 0) == 1;
        }

        /**
         * Reads the conversion flag that restoreSavedSettings sends to parameter 251; only a
         * stored 1 reads as on.
         */
        public boolean isConvertToEAN13Enabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_ConvertToEAN13", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_Enable", 0) == 1;
        }

        public boolean isRequireSupplemental(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigitEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_StripCheckDigit", 0) == 1;
        }

        public boolean isSupplemental2DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplemental5DigitDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_EAN8_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends the seven stored flags in the same order saveProperties uses, check-digit strip
         * before conversion, without changing preferences.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(118, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(259, isStripCheckDigitEnabled(context));
            CortexDecoderLibrary.CRD_Set(251, isConvertToEAN13Enabled(context));
            CortexDecoderLibrary.CRD_Set(281, isSupplemental2DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(285, isSupplemental5DigitDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(289, isAddSpaceEnabled(context));
            CortexDecoderLibrary.CRD_Set(293, isRequireSupplemental(context));
        }

        /**
         * Sends the seven public fields without storing them. As in the other EAN and UPC classes,
         * enabled does not gate the remaining options.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(118, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(259, this.stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(251, this.convertToEAN13Enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(281, this.supplemental2DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(285, this.supplemental5DigitDecodingEnabled);
            CortexDecoderLibrary.CRD_Set(289, this.addSpaceEnabled);
            CortexDecoderLibrary.CRD_Set(293, this.requireSupplemental);
        }

        public void setAddSpaceEnabled(Context context, boolean addSpaceEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementAddSpace", addSpaceEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(289, addSpaceEnabled ? 1 : 0);
        }

        /**
         * Stores the conversion flag and then sends it to parameter 251.
         */
        public void setConvertToEAN13Enabled(Context context, boolean convertToEAN13Enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_ConvertToEAN13", convertToEAN13Enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(251, convertToEAN13Enabled ? 1 : 0);
        }

        /**
         * Enables EAN-8 and turns the other six options off through the setters, so both stores
         * agree afterwards.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setStripCheckDigitEnabled(context, false);
            setConvertToEAN13Enabled(context, false);
            setSupplemental2DigitDecodingEnabled(context, false);
            setSupplemental5DigitDecodingEnabled(context, false);
            setAddSpaceEnabled(context, false);
            setRequireSupplemental(context, false);

        }

        /**
         * Stores the EAN-8 enable flag and then sends it to parameter 118.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(118, enabled ? 1 : 0);
        }

        public void setRequireSupplemental(Context context, boolean requireSupplemental) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_SupplementRequired", requireSupplemental ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(293, requireSupplemental ? 1 : 0);
        }

        public void setStripCheckDigitEnabled(Context context, boolean stripCheckDigitEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_StripCheckDigit", stripCheckDigitEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(259, stripCheckDigitEnabled ? 1 : 0);
        }

        public void setSupplemental2DigitDecodingEnabled(Context context, boolean supplemental2DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement2Digit", supplemental2DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(281, supplemental2DigitDecodingEnabled ? 1 : 0);
        }

        public void setSupplemental5DigitDecodingEnabled(Context context, boolean supplemental5DigitDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_EAN8_Supplement5Digit", supplemental5DigitDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(285, supplemental5DigitDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * GS1 DataBar settings split into five variants, each with a preference key and a parameter:
     * omni/truncated 119, stacked 120, limited 121, expanded 122 and expanded stacked 123. As in
     * CompositeCode, there is no stored master flag. The enabled state is derived from the five
     * variants and spread across them.
     */
    public static class GS1DataBar14Properties implements SymbologyProperties {
        public boolean omniTruncatedDecodingEnabled = false;
        public boolean limitedDecodingEnabled = false;
        public boolean stackedDecodingEnabled = false;
        public boolean expandedDecodingEnabled = false;
        public boolean expandedStackDecodingEnabled = false;
        public boolean ccaDecodingEnabled = false;
        public boolean ccbDecodingEnabled = false;
        public boolean cccDecodingEnabled = false;
        /**
         * Master switch that only saveProperties uses. When it is false, all five variant
         * parameters receive 0 whatever the variant fields hold.
         */
        public boolean enabled = false;

        /**
         * Derived rather than stored: true when any of the five variant flags reads 1. For
         * example, only the limited variant on gives true, and all five off gives false.
         */
        public boolean isEnabled(Context context) {
            return isOmniTruncatedDecodingEnabled(context) ||
                    isLimitedDecodingEnabled(context) ||
                    isStackedDecodingEnabled(context) ||
                    isExpandedDecodingEnabled(context) ||
                    isExpandedStackDecodingEnabled(context);
        }

        /**
         * Reads the expanded-variant flag; only a stored 1 counts as on.
         */
        public boolean isExpandedDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", 0) == 1;
        }

        public boolean isExpandedStackDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", 0) == 1;
        }

        public boolean isLimitedDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GS1DataBar14_LimitedDecoding", 0) == 1;
        }

        /**
         * Reads the omni/truncated flag sent to parameter 119; only a stored 1 counts as on.
         */
        public boolean isOmniTruncatedDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", 0) == 1;
        }

        public boolean isStackedDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GS1DataBar14_StackedDecoding", 0) == 1;
        }

        /**
         * Sends the five stored flags to parameters 119, 121, 120, 122 and 123 in that order,
         * which is the same order saveProperties uses.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(119, isOmniTruncatedDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(121, isLimitedDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(120, isStackedDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(122, isExpandedDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(123, isExpandedStackDecodingEnabled(context));
        }

        /**
         * With enabled true, each variant field is sent as 1 or 0; with enabled false, all five
         * parameters get 0. Parameter 123 is written after the branch from expandedStackValue,
         * which both branches assign, so it is sent exactly once either way. No preferences are
         * written.
         */
        public void saveProperties() {
            int disabledValue = 0;
            int expandedStackValue;
            if (this.enabled) {
                CortexDecoderLibrary.CRD_Set(119, this.omniTruncatedDecodingEnabled ? 1 : 0);
                CortexDecoderLibrary.CRD_Set(121, this.limitedDecodingEnabled ? 1 : 0);
                CortexDecoderLibrary.CRD_Set(120, this.stackedDecodingEnabled ? 1 : 0);
                CortexDecoderLibrary.CRD_Set(122, this.expandedDecodingEnabled ? 1 : 0);
                expandedStackValue = this.expandedStackDecodingEnabled ? 1 : 0;
            } else {
                expandedStackValue = 0;
                CortexDecoderLibrary.CRD_Set(119, disabledValue);
                CortexDecoderLibrary.CRD_Set(121, disabledValue);
                CortexDecoderLibrary.CRD_Set(120, disabledValue);
                CortexDecoderLibrary.CRD_Set(122, disabledValue);
            }
            CortexDecoderLibrary.CRD_Set(123, expandedStackValue);
        }

        /**
         * Turns all five variants on through the setters, so isEnabled returns true afterwards and
         * every variant parameter receives 1.
         */
        public void setDefaults(Context context) {
            setOmniTruncatedDecodingEnabled(context, true);
            setLimitedDecodingEnabled(context, true);
            setStackedDecodingEnabled(context, true);
            setExpandedDecodingEnabled(context, true);
            setExpandedStackDecodingEnabled(context, true);
        }

        /**
         * Sets all five variants to the same value. A later call to one variant setter can change
         * that variant alone.
         */
        public void setEnabled(Context context, boolean enabled) {
            setOmniTruncatedDecodingEnabled(context, enabled);
            setLimitedDecodingEnabled(context, enabled);
            setStackedDecodingEnabled(context, enabled);
            setExpandedDecodingEnabled(context, enabled);
            setExpandedStackDecodingEnabled(context, enabled);
        }

        /**
         * Stores the expanded-variant flag and then sends it to parameter 122.
         */
        public void setExpandedDecodingEnabled(Context context, boolean expandedDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", expandedDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(122, expandedDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the expanded stacked flag and then sends it to parameter 123.
         */
        public void setExpandedStackDecodingEnabled(Context context, boolean expandedStackDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", expandedStackDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(123, expandedStackDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the limited-variant flag and then sends it to parameter 121.
         */
        public void setLimitedDecodingEnabled(Context context, boolean limitedDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", limitedDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(121, limitedDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the omni/truncated flag and then sends it to parameter 119.
         */
        public void setOmniTruncatedDecodingEnabled(Context context, boolean omniTruncatedDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", omniTruncatedDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(119, omniTruncatedDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the stacked-variant flag and then sends it to parameter 120.
         */
        public void setStackedDecodingEnabled(Context context, boolean stackedDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", stackedDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(120, stackedDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * MSI Plessey settings: enable on 143, strip checksum on 242, minimum length on 511 and
     * checksum mode on 241.
     */
    public static class MSIPlesseyProperties implements SymbologyProperties {
        public MSIPlesseyPropertiesChecksum checksumProperties = MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled;
        public boolean stripChecksumEnabled = false;
        public boolean enabled = false;
        /**
         * Starts at 1, the same value that setDefaults stores and that getMinChars passes as its
         * last argument.
         */
        public int minChars = 1;

        /**
         * Maps stored 0 to 3 onto the four modes in declaration order. Any other stored number,
         * for example 7, returns Disabled.
         */
        public MSIPlesseyPropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MSIPlessey_Checksum", 0);
            if (storedValue == 0) {
                return MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled;
            } else if (storedValue == 1) {
                return MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10;
            } else {
                if (storedValue == 2) {
                    return MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
                }
                if (storedValue == 3) {
                    return MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
                }
            }
            return MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled;
        }

        /**
         * Returns the stored length unchanged; neither this getter nor setMinChars applies a range
         * check.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MSIPlessey_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MSIPlessey_Enable", 0) == 1;
        }

        public boolean isStripChecksumEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MSIPlessey_StripChecksum", 0) == 1;
        }

        /**
         * Sends the stored enable, strip and minimum length, then the checksum mode as ordinal().
         * That ordinal equals the 0 to 3 numbering the getter reads.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(143, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(242, isStripChecksumEnabled(context));
            CortexDecoderLibrary.CRD_Set(511, getMinChars(context));
            CortexDecoderLibrary.CRD_Set(241, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends the fields without storing them. The checksum mode maps Disabled to 0, Mod10 to 1,
         * Mod10_10 to 2 and Mod11_10 to 3. A null field matches none of the explicit tests and
         * falls into the last branch, sending 1.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(143, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(511, this.minChars);
            CortexDecoderLibrary.CRD_Set(242, this.stripChecksumEnabled ? 1 : 0);
            MSIPlesseyPropertiesChecksum msiPlesseyPropertiesChecksum = this.checksumProperties;
            if (msiPlesseyPropertiesChecksum == MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled) {
                value = 0;
            } else if (msiPlesseyPropertiesChecksum == MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10) {
                value = 3;
            } else {
                value = msiPlesseyPropertiesChecksum == MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10 ? 2 : 1;
            }
            CortexDecoderLibrary.CRD_Set(241, value);
        }

        /**
         * Stores and sends ordinal(), so Mod10_10 is stored and sent as 2. A null argument throws
         * NullPointerException at ordinal() before anything is written.
         */
        public void setChecksumProperties(Context context, MSIPlesseyPropertiesChecksum msiPlesseyPropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Checksum", msiPlesseyPropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(241, msiPlesseyPropertiesChecksum.ordinal());
        }

        /**
         * Resets MSI Plessey to off, minimum length 1, no strip and checksum Disabled, writing
         * preferences and decoder through each setter.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setMinChars(context, 1);
            setStripChecksumEnabled(context, false);
            setChecksumProperties(context, MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(143, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to both the preference and parameter 511, so 0 or a negative
         * value is stored as given.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_MinimumLength", minChars);
            CortexDecoderLibrary.CRD_Set(511, minChars);
        }

        /**
         * Stores the strip flag and then sends it to parameter 242.
         */
        public void setStripChecksumEnabled(Context context, boolean stripChecksumEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MSIPlessey_StripChecksum", stripChecksumEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(242, stripChecksumEnabled ? 1 : 0);
        }
    }

    /**
     * Plessey has a single flag: the preference CDSDK_SYM_Plessey_Enable and decoder parameter
     * 142. setDefaults leaves it off.
     */
    public static class PlesseyProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Plessey_Enable", 0) == 1;
        }

        /**
         * Sends the stored flag through the boolean form of CRD_Set; any stored value other than 1
         * goes out as false.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(142, isEnabled(context));
        }

        /**
         * Sends the field as 1 or 0 without storing it, so the next restoreSavedSettings brings
         * back the stored flag.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(142, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag before sending it, keeping the preference and parameter 142 in step.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Plessey_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(142, enabled ? 1 : 0);
        }
    }

    /**
     * BC412 settings: enable on parameter 165 and reverse decoding on parameter 271.
     */
    public static class BC412Properties implements SymbologyProperties {
        public boolean enabled = false;
        public boolean reverseDecodingEnabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_BC412_Enable", 0) == 1;
        }

        /**
         * Reads the reverse-decoding flag; only a stored 1 counts as on.
         */
        public boolean isReverseDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_BC412_ReverseDecoding", 0) == 1;
        }

        /**
         * Sends the stored enable and reverse-decoding flags to parameters 165 and 271.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(165, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(271, isReverseDecodingEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(165, 0);
            // The reverse-decoding field is sent as 1 or 0 without being stored.
            CortexDecoderLibrary.CRD_Set(271, this.reverseDecodingEnabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
            setReverseDecodingEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_Enable", 0);
            CortexDecoderLibrary.CRD_Set(165, 0);
        }

        /**
         * Stores the reverse-decoding flag and then sends it to parameter 271.
         */
        public void setReverseDecodingEnabled(Context context, boolean reverseDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_BC412_ReverseDecoding", reverseDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(271, reverseDecodingEnabled ? 1 : 0);
        }
    }

    /**
     * Pharmacode settings: bar-count bounds (minimum 243, maximum 244), value bounds (minimum 245,
     * maximum 246), enable on 146 and reverse decoding on 247. The bound setters clamp bars to
     * 4..16 and values to 15..131070 before storing, so every bound written through them stays
     * inside those ranges.
     */
    public static class PharmacodeProperties implements SymbologyProperties {
        /**
         * The starting field values match both the values setDefaults passes and the last
         * arguments of the four bound getters.
         */
        public int maximumBars = 16;
        public int maximumValue = 131070;
        public int minimumBars = 4;
        public int minimumValue = 15;
        public boolean enabled = false;
        public boolean reverseDecodingEnabled = false;

        /**
         * Returns the stored maximum bar count. The getter does no clamping; only the setters
         * enforce the 4..16 range.
         */
        public int getMaximumBars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_MaximumBars", 16);
        }

        /**
         * Returns the stored maximum value, with 131070 as the last argument, matching the upper
         * limit the setters enforce.
         */
        public int getMaximumValue(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_MaximumValue", 131070);
        }

        /**
         * Returns the stored minimum bar count; the setter keeps it within 4..16.
         */
        public int getMinimumBars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_MinimumBars", 4);
        }

        /**
         * Returns the stored minimum value; the setter keeps it within 15..131070.
         */
        public int getMinimumValue(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_MinimumValue", 15);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_Enable", 0) == 1;
        }

        public boolean isReverseDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PharmaCode_ReverseDecoding", 0) == 1;
        }

        /**
         * Sends the four stored bounds to parameters 243, 245, 244 and 246, in the order minimum
         * bars, minimum value, maximum bars, maximum value.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(146, false);
            CortexDecoderLibrary.CRD_Set(243, getMinimumBars(context));
            CortexDecoderLibrary.CRD_Set(245, getMinimumValue(context));
            CortexDecoderLibrary.CRD_Set(244, getMaximumBars(context));
            CortexDecoderLibrary.CRD_Set(246, getMaximumValue(context));
            CortexDecoderLibrary.CRD_Set(247, false);
        }

        /**
         * Sends the four bound fields as they stand. Unlike the setters, this does not clamp, so a
         * minimumBars field of 2 reaches parameter 243 as 2. Nothing is stored.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(146, 0);
            CortexDecoderLibrary.CRD_Set(243, this.minimumBars);
            CortexDecoderLibrary.CRD_Set(245, this.minimumValue);
            CortexDecoderLibrary.CRD_Set(244, this.maximumBars);
            CortexDecoderLibrary.CRD_Set(246, this.maximumValue);
            CortexDecoderLibrary.CRD_Set(247, 0);
        }

        /**
         * Resets the bounds to 4..16 bars and 15..131070 value. Each value sits exactly on a
         * limit, so the clamping setters accept it without logging.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setMinimumBars(context, 4);
            setMaximumBars(context, 16);
            setMinimumValue(context, 15);
            setMaximumValue(context, 131070);
            setReverseDecodingEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_Enable", 0);
            CortexDecoderLibrary.CRD_Set(146, 0);
        }

        /**
         * Clamps in two steps: first raise to 4, then cap at 16. Example: 2 becomes 4 with one
         * error logged, 20 becomes 16, and 10 stays 10. The clamped value, not the argument, is
         * stored and sent to parameter 244.
         */
        public void setMaximumBars(Context context, int maximumBars) {
            int value = maximumBars;
            if (maximumBars < 4) {
                Log.e(TAG, "Maximum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");
                value = 4;
            }

            // Because 4 is below 16, a value raised to 4 by the first step cannot also trip the
            // second check, so at most one message is logged per call.
            int clampedValue = value;
            if (value > 16) {
                Log.e(TAG, "Maximum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");
                clampedValue = 16;
            }
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumBars", clampedValue);
            CortexDecoderLibrary.CRD_Set(244, clampedValue);
        }

        /**
         * Same two-step clamp over 15..131070 for parameter 246. Example: 10 becomes 15, 200000
         * becomes 131070, and 500 passes through unchanged.
         */
        public void setMaximumValue(Context context, int maximumValue) {
            int value = maximumValue;
            if (maximumValue < 15) {
                Log.e(TAG, "Maximum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");
                value = 15;
            }

            int clampedValue = value;
            if (value > 131070) {
                Log.e(TAG, "Maximum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");
                clampedValue = 131070;
            }
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MaximumValue", clampedValue);
            CortexDecoderLibrary.CRD_Set(246, clampedValue);
        }

        /**
         * Clamps the minimum bar count to 4..16, in the same way as the maximum, before storing it
         * and sending it to parameter 243.
         */
        public void setMinimumBars(Context context, int minimumBars) {
            int value = minimumBars;
            if (minimumBars < 4) {
                Log.e(TAG, "Minimum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");
                value = 4;
            }

            int clampedValue = value;
            if (value > 16) {
                Log.e(TAG, "Minimum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");
                clampedValue = 16;
            }
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumBars", clampedValue);
            CortexDecoderLibrary.CRD_Set(243, clampedValue);
        }

        /**
         * Clamps the minimum value to 15..131070 before storing it and sending it to parameter
         * 245. For example, 0 is stored as 15 and one error is logged.
         */
        public void setMinimumValue(Context context, int minimumValue) {
            int value = minimumValue;
            if (minimumValue < 15) {
                Log.e(TAG, "Minimum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");
                value = 15;
            }

            int clampedValue = value;
            if (value > 131070) {
                Log.e(TAG, "Minimum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");
                clampedValue = 131070;
            }
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_MinimumValue", clampedValue);
            CortexDecoderLibrary.CRD_Set(245, clampedValue);
        }

        public void setReverseDecodingEnabled(Context context, boolean reverseDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PharmaCode_ReverseDecoding", reverseDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(247, 0);
        }
    }

    /**
     * Telepen has a single flag on preference CDSDK_SYM_Telepen_Enable and parameter 144;
     * setDefaults turns it off.
     */
    public static class TelepenProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Telepen_Enable", 0) == 1;
        }

        /**
         * Sends the stored Telepen flag; only a stored 1 goes out as true.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(144, isEnabled(context));
        }

        /**
         * Sends the field without storing it, so the setting lasts only until the next
         * restoreSavedSettings.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(144, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag first and then sends the same 1 or 0 to parameter 144.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Telepen_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(144, enabled ? 1 : 0);
        }
    }

    /**
     * Code 32 has a single flag on preference CDSDK_SYM_Code32_Enable and parameter 141;
     * setDefaults leaves it off.
     */
    public static class Code32Properties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code32_Enable", 0) == 1;
        }

        /**
         * Sends the stored Code 32 flag to parameter 141.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(141, isEnabled(context));
        }

        /**
         * Sends the field as 1 or 0 without writing the preference.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(141, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 141, so both stores agree after the call.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code32_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(141, enabled ? 1 : 0);
        }
    }

    /**
     * Matrix 2 of 5 settings: enable on parameter 147 and checksum mode on parameter 516.
     */
    public static class Matrix2of5Properties implements SymbologyProperties {
        /**
         * Copied from the shared static checksumProperty when the instance is created; changing
         * that static later does not update this field.
         */
        public Symbology2of5PropertiesChecksum checksumProperties = checksumProperty;
        public boolean enabled = false;

        /**
         * Maps stored 0, 1 and 2 to Disabled, Enabled and EnabledStripCheckCharacter. Any other
         * stored number returns Disabled.
         */
        public Symbology2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Matrix2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Symbology2of5PropertiesChecksum.Checksum_Disabled;
            } else if (storedValue == 1) {
                return Symbology2of5PropertiesChecksum.Checksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter;
                }
            }
            return Symbology2of5PropertiesChecksum.Checksum_Disabled;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Matrix2Of5_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag, then the checksum as ordinal(), which equals the 0 to 2
         * the getter reads.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(147, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(516, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends enable, then the checksum mapped to 0, 1 or 2. A null checksum field matches no
         * branch, so the method returns after sending enable and leaves parameter 516 unchanged.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(147, this.enabled ? 1 : 0);
            Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum = this.checksumProperties;
            if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Disabled) {
                value = 0;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Enabled) {
                value = 1;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(516, value);
        }

        /**
         * Stores and sends ordinal(); a null argument throws NullPointerException before either
         * write.
         */
        public void setChecksumProperties(Context context, Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Checksum", symbology2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(516, symbology2of5PropertiesChecksum.ordinal());
        }

        /**
         * Turns Matrix 2 of 5 off and sets its checksum to Disabled, writing both preferences and
         * decoder.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setChecksumProperties(context, Symbology2of5PropertiesChecksum.Checksum_Disabled);
        }

        /**
         * Stores the enable flag and then sends it to parameter 147.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Matrix2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(147, enabled ? 1 : 0);
        }
    }

    /**
     * IATA 2 of 5 settings: enable on 163, minimum length on 510 and checksum on 515.
     */
    public static class IATA2of5Properties implements SymbologyProperties {
        public Symbology2of5PropertiesChecksum checksumProperties = checksumProperty;
        public boolean enabled = false;
        /**
         * Starts at 1, matching setDefaults and the last argument of getMinChars.
         */
        public int minChars = 1;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices in declaration order.
         */
        public Symbology2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Iata2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Symbology2of5PropertiesChecksum.Checksum_Disabled;
            } else if (storedValue == 1) {
                return Symbology2of5PropertiesChecksum.Checksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter;
                }
            }
            return Symbology2of5PropertiesChecksum.Checksum_Enabled;
        }

        /**
         * Returns the stored minimum length unchanged; the setter applies no range check either.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Iata2Of5_MinimunLength", 1);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Iata2Of5_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag, minimum length and checksum ordinal to parameters 163, 510
         * and 515.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(163, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(510, getMinChars(context));
            CortexDecoderLibrary.CRD_Set(515, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends enable and minChars, then the checksum mapped to 0, 1 or 2. A null checksum
         * returns early, after the first two parameters have already been sent.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(163, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(510, this.minChars);
            Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum = this.checksumProperties;
            if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Disabled) {
                value = 0;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Enabled) {
                value = 1;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(515, value);
        }

        /**
         * Stores and sends ordinal(); a null argument throws NullPointerException before any
         * write.
         */
        public void setChecksumProperties(Context context, Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Checksum", symbology2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(515, symbology2of5PropertiesChecksum.ordinal());
        }

        /**
         * Resets IATA 2 of 5 to off, minimum length 1 and checksum Disabled, each through its
         * setter.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setMinChars(context, 1);
            setChecksumProperties(context, Symbology2of5PropertiesChecksum.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(163, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to both the preference and parameter 510.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Iata2Of5_MinimunLength", minChars);
            CortexDecoderLibrary.CRD_Set(510, minChars);
        }
    }

    /**
     * Straight 2 of 5 settings: enable on parameter 148 and checksum on parameter 514.
     */
    public static class Straight2of5Properties implements SymbologyProperties {
        /**
         * Takes the shared static checksumProperty as its starting value when the instance is
         * created.
         */
        public Symbology2of5PropertiesChecksum checksumProperties = checksumProperty;
        public boolean enabled = false;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public Symbology2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Straight2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Symbology2of5PropertiesChecksum.Checksum_Disabled;
            } else if (storedValue == 1) {
                return Symbology2of5PropertiesChecksum.Checksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter;
                }
            }
            return Symbology2of5PropertiesChecksum.Checksum_Disabled;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Straight2Of5_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag and the checksum ordinal to parameters 148 and 514.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(148, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(514, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends enable, then the checksum as 0, 1 or 2. A null checksum returns before parameter
         * 514 is written.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(148, this.enabled ? 1 : 0);
            Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum = this.checksumProperties;
            if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Disabled) {
                value = 0;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Enabled) {
                value = 1;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(514, value);
        }

        /**
         * Stores and sends the ordinal, so EnabledStripCheckCharacter goes out as 2.
         */
        public void setChecksumProperties(Context context, Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Checksum", symbology2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(514, symbology2of5PropertiesChecksum.ordinal());
        }

        /**
         * Turns Straight 2 of 5 off with checksum Disabled, writing both stores.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setChecksumProperties(context, Symbology2of5PropertiesChecksum.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Straight2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(148, enabled ? 1 : 0);
        }
    }

    /**
     * NEC 2 of 5 settings: enable on parameter 162 and checksum on parameter 517.
     */
    public static class NEC2of5Properties implements SymbologyProperties {
        /**
         * Initialized from the shared static checksumProperty, read once when the instance is
         * created.
         */
        public Symbology2of5PropertiesChecksum checksumProperties = checksumProperty;
        public boolean enabled = false;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public Symbology2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_NEC2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Symbology2of5PropertiesChecksum.Checksum_Disabled;
            } else if (storedValue == 1) {
                return Symbology2of5PropertiesChecksum.Checksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter;
                }
            }
            return Symbology2of5PropertiesChecksum.Checksum_Disabled;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_NEC2Of5_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag and the checksum ordinal to parameters 162 and 517.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(162, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(517, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends enable, then the checksum as 0, 1 or 2. A null checksum returns after enable and
         * leaves parameter 517 as it was.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(162, this.enabled ? 1 : 0);
            Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum = this.checksumProperties;
            if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Disabled) {
                value = 0;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Enabled) {
                value = 1;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(517, value);
        }

        /**
         * Stores and sends ordinal(), keeping preference and decoder on the same 0 to 2 scale.
         */
        public void setChecksumProperties(Context context, Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Checksum", symbology2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(517, symbology2of5PropertiesChecksum.ordinal());
        }

        /**
         * Turns NEC 2 of 5 off with checksum Disabled through the setters.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setChecksumProperties(context, Symbology2of5PropertiesChecksum.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_NEC2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(162, enabled ? 1 : 0);
        }
    }

    /**
     * Hong Kong 2 of 5 settings: enable on parameter 152 and checksum on parameter 518.
     */
    public static class HongKong2of5Properties implements SymbologyProperties {
        public boolean enabled = false;
        /**
         * Copied from the shared static checksumProperty when the instance is built.
         */
        public Symbology2of5PropertiesChecksum checksumProperties = checksumProperty;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public Symbology2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_HongKong2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Symbology2of5PropertiesChecksum.Checksum_Disabled;
            } else if (storedValue == 1) {
                return Symbology2of5PropertiesChecksum.Checksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter;
                }
            }
            return Symbology2of5PropertiesChecksum.Checksum_Disabled;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_HongKong2Of5_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag and the checksum ordinal to parameters 152 and 518.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(152, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(518, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends enable, then the checksum as 0, 1 or 2. A null checksum returns before parameter
         * 518 is sent.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(152, this.enabled ? 1 : 0);
            Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum = this.checksumProperties;
            if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Disabled) {
                value = 0;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_Enabled) {
                value = 1;
            } else if (symbology2of5PropertiesChecksum == Symbology2of5PropertiesChecksum.Checksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(518, value);
        }

        /**
         * Stores and sends ordinal(); a null argument throws NullPointerException before any
         * write.
         */
        public void setChecksumProperties(Context context, Symbology2of5PropertiesChecksum symbology2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Checksum", symbology2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(518, symbology2of5PropertiesChecksum.ordinal());
        }

        /**
         * Turns Hong Kong 2 of 5 off with checksum Disabled, updating preferences and decoder.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setChecksumProperties(context, Symbology2of5PropertiesChecksum.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HongKong2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(152, enabled ? 1 : 0);
        }
    }

    /**
     * Interleaved 2 of 5 settings: enable on 113, reject partial decode on 296, checksum on 201,
     * and a single parameter 204 that combines the minimum length with the short-quiet-zone
     * option.
     */
    public static class Interleaved2of5Properties implements SymbologyProperties {
        public boolean enabled = false;
        /**
         * Used only by saveProperties, where it adds 1 to an even minChars before the result is
         * sent to parameter 204.
         */
        public boolean allowShortQuietZone = false;
        /**
         * Expected to be even. saveProperties replaces an odd value with 8, which is also the
         * starting value here.
         */
        public int minChars = 8;
        public boolean rejectPartialDecode = false;
        public Interleaved2of5PropertiesChecksum checksumProperties = Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public Interleaved2of5PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Interleaved2Of5_Checksum", 0);
            if (storedValue == 0) {
                return Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled;
            } else if (storedValue == 1) {
                return Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter;
                }
            }
            return Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled;
        }

        /**
         * Returns the stored length, which setMinChars keeps even. This can differ by 1 from what
         * was sent to parameter 204 when the short quiet zone is on.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
        }

        /**
         * Read by setMinChars to decide whether parameter 204 receives the length plus 1.
         */
        public boolean isAllowShortQuietZone(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Interleaved2Of5_QuietZone", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Interleaved2Of5_Enable", 0) == 1;
        }

        public boolean isRejectPartialDecode(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", 0) == 1;
        }

        /**
         * Calls setMinChars rather than sending the length directly, so the stored length is
         * recombined with the stored quiet-zone flag. As a side effect, it rewrites the length
         * preference and turns an odd stored value into 8.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(113, isEnabled(context));
            setMinChars(context, getMinChars(context));
            CortexDecoderLibrary.CRD_Set(296, isRejectPartialDecode(context));
            CortexDecoderLibrary.CRD_Set(201, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends the fields without storing them. The length and quiet-zone fields combine into one
         * value for parameter 204, and the checksum is sent as 0, 1 or 2.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(113, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(296, this.rejectPartialDecode ? 1 : 0);
            // Even lengths pass, with 1 added when the short quiet zone is allowed: minChars 10
            // with allowShortQuietZone true sends 11. An odd length such as 7 is replaced by 8,
            // and the quiet-zone flag is then ignored. A negative odd value also gives a nonzero
            // remainder and becomes 8.
            if (this.minChars % 2 == 0) {
                value = this.allowShortQuietZone ? this.minChars + 1 : this.minChars;
            } else {
                value = 8;
            }
            CortexDecoderLibrary.CRD_Set(204, value);
            // The same variable then holds the checksum value, which equals the ordinal: 0, 1
            // or 2.
            Interleaved2of5PropertiesChecksum interleaved2of5PropertiesChecksum = this.checksumProperties;
            // A null checksum field matches no branch and returns, so parameter 201 is not sent,
            // although 113, 296 and 204 already were.
            if (interleaved2of5PropertiesChecksum == Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled) {
                value = 0;
            } else if (interleaved2of5PropertiesChecksum == Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Enabled) {
                value = 1;
            } else if (interleaved2of5PropertiesChecksum == Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(201, value);
        }

        /**
         * Only stores the flag. Parameter 204 picks it up the next time setMinChars or
         * restoreSavedSettings runs, so one of those must follow for the decoder to see the
         * change.
         */
        public void setAllowShortQuietZone(Context context, boolean allowShortQuietZone) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_QuietZone", allowShortQuietZone ? 1 : 0);
        }

        /**
         * Stores and sends the ordinal, which is also the value saveProperties computes for
         * parameter 201.
         */
        public void setChecksumProperties(Context context, Interleaved2of5PropertiesChecksum interleaved2of5PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Checksum", interleaved2of5PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(201, interleaved2of5PropertiesChecksum.ordinal());
        }

        /**
         * Enables Interleaved 2 of 5 with no partial-decode rejection, no short quiet zone,
         * minimum length 8 and checksum Disabled.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setRejectPartialDecode(context, false);
            // Stored before setMinChars runs, so the 8 that setMinChars sends to parameter 204 is
            // computed with the quiet-zone flag already off.
            setAllowShortQuietZone(context, false);
            setMinChars(context, 8);
            setChecksumProperties(context, Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled);
        }

        /**
         * Stores the enable flag and then sends it to parameter 113.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(113, enabled ? 1 : 0);
        }

        /**
         * Stores an even length and sends it, plus 1 when the stored short-quiet-zone flag is on:
         * 12 with the flag on is stored as 12 and sent as 13. An odd argument stores and sends 8
         * instead, whatever the flag says.
         */
        public void setMinChars(Context context, int minChars) {
            int value;
            if (minChars % 2 == 0) {
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", minChars);
                value = isAllowShortQuietZone(context) ? minChars + 1 : minChars;
            } else {
                PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
                value = 8;
            }
            CortexDecoderLibrary.CRD_Set(204, value);
        }

        /**
         * Stores the reject-partial-decode flag and then sends it to parameter 296.
         */
        public void setRejectPartialDecode(Context context, boolean rejectPartialDecode) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", rejectPartialDecode ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(296, rejectPartialDecode ? 1 : 0);
        }
    }

    /**
     * Code 128 settings: enable on parameter 110 and minimum length on parameter 502. setDefaults
     * turns it on with length 1.
     */
    public static class Code128Properties implements SymbologyProperties {
        public int minChars = 1;
        public boolean enabled = false;

        /**
         * Returns the stored minimum length as is, with 1 as the last argument, matching the field
         * and setDefaults.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code128_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code128_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag and minimum length to parameters 110 and 502.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(110, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(502, getMinChars(context));
        }

        /**
         * Sends the enable and length fields without storing them.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(110, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(502, this.minChars);
        }

        /**
         * Turns Code 128 on with minimum length 1, writing both preferences and decoder.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMinChars(context, 1);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(110, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to the preference and to parameter 502; no range is
         * enforced.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code128_MinimumLength", minChars);
            CortexDecoderLibrary.CRD_Set(502, minChars);
        }
    }

    /**
     * Code 93 settings: enable on parameter 112 and minimum length on parameter 503. setDefaults
     * turns it on with length 1.
     */
    public static class Code93Properties implements SymbologyProperties {
        public boolean enabled = false;
        public int minChars = 1;

        /**
         * Returns the stored minimum length unchanged.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code93_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code93_Enable", 0) == 1;
        }

        /**
         * Sends the stored enable flag and minimum length to parameters 112 and 503.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(112, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(503, getMinChars(context));
        }

        /**
         * Sends the fields without storing them, so they last only until the next
         * restoreSavedSettings.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(112, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(503, this.minChars);
        }

        /**
         * Turns Code 93 on with minimum length 1 through the setters.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMinChars(context, 1);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(112, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to the preference and to parameter 503.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code93_MinimumLength", minChars);
            CortexDecoderLibrary.CRD_Set(503, minChars);
        }
    }

    /**
     * Code 39 settings: enable on 111, full ASCII on 203, start/stop stripping on 261, minimum
     * length on 500 and checksum on 200. Parameter 261 receives the inverse of the strip flag.
     */
    public static class Code39Properties implements SymbologyProperties {
        public boolean asciiModeEnabled = false;
        public Code39PropertiesChecksum checksumProperties = Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled;
        public boolean enabled = false;
        public int minChars = 1;
        /**
         * Starts true, matching setDefaults and the last argument of the strip getter. Through the
         * inversion, true becomes 0 on parameter 261.
         */
        public boolean stripStartStopCharactersEnabled = true;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public Code39PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code39_Checksum", 0);
            if (storedValue == 0) {
                return Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled;
            } else if (storedValue == 1) {
                return Code39PropertiesChecksum.Code39PropertiesChecksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return Code39PropertiesChecksum.Code39PropertiesChecksum_EnabledStripCheckCharacter;
                }
            }
            return Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled;
        }

        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code39_MinimumLength", 1);
        }

        /**
         * Reads the full-ASCII flag that is sent to parameter 203; only a stored 1 counts as on.
         */
        public boolean isAsciiModeEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code39_FullASCII", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code39_Enable", 0) == 1;
        }

        /**
         * The one Code 39 getter called with 1 rather than 0 as its last argument; the stored
         * value still counts as on only when it reads 1.
         */
        public boolean isStripStartStopCharactersEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code39_StripStartStopChar", 1) == 1;
        }

        /**
         * Sends the five stored settings, inverting the strip flag on the way to parameter 261.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(111, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(203, isAsciiModeEnabled(context));
            // Parameter 261 takes the inverse of the stored strip flag: a stored 1 (strip) sends
            // 0, and a stored 0 sends 1.
            CortexDecoderLibrary.CRD_Set(261, !isStripStartStopCharactersEnabled(context) ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(500, getMinChars(context));
            CortexDecoderLibrary.CRD_Set(200, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends the fields without storing them, using the same inversion for parameter 261 as
         * restoreSavedSettings.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(111, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(203, this.asciiModeEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(261, !this.stripStartStopCharactersEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(500, this.minChars);
            Code39PropertiesChecksum code39PropertiesChecksum = this.checksumProperties;
            // Maps the checksum to 0, 1 or 2, the same numbers as its ordinal. Unlike the other
            // checksum classes, a null field maps to 0 rather than skipping the send.
            int value = code39PropertiesChecksum == Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled ? 0 :
                    code39PropertiesChecksum == Code39PropertiesChecksum.Code39PropertiesChecksum_Enabled ? 1 :
                    code39PropertiesChecksum == Code39PropertiesChecksum.Code39PropertiesChecksum_EnabledStripCheckCharacter ? 2 : 0;
            CortexDecoderLibrary.CRD_Set(200, value);
        }

        public void setAsciiModeEnabled(Context context, boolean asciiModeEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_FullASCII", asciiModeEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(203, asciiModeEnabled ? 1 : 0);
        }

        /**
         * Stores and sends ordinal(); a null argument throws NullPointerException before either
         * write.
         */
        public void setChecksumProperties(Context context, Code39PropertiesChecksum code39PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Checksum", code39PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(200, code39PropertiesChecksum.ordinal());
        }

        /**
         * Turns Code 39 on with length 1, no full ASCII, stripping on and checksum Disabled. Both
         * stores are written, and parameter 261 ends at 0.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMinChars(context, 1);
            setAsciiModeEnabled(context, false);
            setStripStartStopCharactersEnabled(context, true);
            setChecksumProperties(context, Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled);

        }

        /**
         * Stores the enable flag and then sends it to parameter 111.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(111, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to the preference and to parameter 500.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_MinimumLength", minChars);
            CortexDecoderLibrary.CRD_Set(500, minChars);
        }

        /**
         * The preference holds the strip flag as given, while the decoder gets its inverse: true
         * stores 1 and sends 0.
         */
        public void setStripStartStopCharactersEnabled(Context context, boolean stripStartStopCharactersEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code39_StripStartStopChar", stripStartStopCharactersEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(261, stripStartStopCharactersEnabled ? 0 : 1);
        }
    }

    /**
     * Codabar settings: enable on 114, start/stop stripping on 260, minimum length on 501 and
     * checksum on 202. Unlike Code 39, the strip flag is sent without inversion.
     */
    public static class CodabarProperties implements SymbologyProperties {
        public CodabarPropertiesChecksum checksumProperties = CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled;
        public boolean enabled = false;
        /**
         * Starts at 4, matching setDefaults and the last argument of getMinChars; the other
         * length-based classes start at 1 or 8.
         */
        public int minChars = 4;
        public boolean stripStartStopCharactersEnabled = false;

        /**
         * Maps stored 0, 1 and 2 to the three checksum choices; any other stored number returns
         * Disabled.
         */
        public CodabarPropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Codabar_Checksum", 0);
            if (storedValue == 0) {
                return CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled;
            } else if (storedValue == 1) {
                return CodabarPropertiesChecksum.CodabarPropertiesChecksum_Enabled;
            } else {
                if (storedValue == 2) {
                    return CodabarPropertiesChecksum.CodabarPropertiesChecksum_EnabledStripCheckCharacter;
                }
            }
            return CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled;
        }

        /**
         * Returns the stored minimum length unchanged.
         */
        public int getMinChars(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Codabar_MinimunLength", 4);
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Codabar_Enable", 0) == 1;
        }

        public boolean isStripStartStopCharactersEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Codabar_StripStartStopChar", 0) == 1;
        }

        /**
         * Sends the stored enable flag, strip flag, minimum length and checksum ordinal to
         * parameters 114, 260, 501 and 202.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(114, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(260, isStripStartStopCharactersEnabled(context));
            CortexDecoderLibrary.CRD_Set(501, getMinChars(context));
            CortexDecoderLibrary.CRD_Set(202, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends the fields without storing them. A null checksum returns after the first three
         * parameters have been sent.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(114, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(501, this.minChars);
            CortexDecoderLibrary.CRD_Set(260, this.stripStartStopCharactersEnabled ? 1 : 0);
            CodabarPropertiesChecksum codabarPropertiesChecksum = this.checksumProperties;
            if (codabarPropertiesChecksum == CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled) {
                value = 0;
            } else if (codabarPropertiesChecksum == CodabarPropertiesChecksum.CodabarPropertiesChecksum_Enabled) {
                value = 1;
            } else if (codabarPropertiesChecksum == CodabarPropertiesChecksum.CodabarPropertiesChecksum_EnabledStripCheckCharacter) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(202, value);
        }

        /**
         * Stores and sends the ordinal on the same 0 to 2 scale the getter reads.
         */
        public void setChecksumProperties(Context context, CodabarPropertiesChecksum codabarPropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Checksum", codabarPropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(202, codabarPropertiesChecksum.ordinal());
        }

        /**
         * Turns Codabar on with minimum length 4, no stripping and checksum Disabled.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMinChars(context, 4);
            setStripStartStopCharactersEnabled(context, false);
            setChecksumProperties(context, CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(114, enabled ? 1 : 0);
        }

        /**
         * Writes the length unchanged to the preference and to parameter 501.
         */
        public void setMinChars(Context context, int minChars) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_MinimunLength", minChars);
            CortexDecoderLibrary.CRD_Set(501, minChars);
        }

        /**
         * Stores the strip flag and sends the same value, not its inverse, to parameter 260.
         */
        public void setStripStartStopCharactersEnabled(Context context, boolean stripStartStopCharactersEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Codabar_StripStartStopChar", stripStartStopCharactersEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(260, stripStartStopCharactersEnabled ? 1 : 0);
        }
    }

    /**
     * Code 11 settings: enable on 140, strip checksum on 249 and checksum digit count on 239.
     */
    public static class Code11Properties implements SymbologyProperties {
        public Code11PropertiesChecksum checksumProperties = Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled;
        public boolean enabled = false;
        /**
         * Sent to parameter 249 by saveProperties. The Context setter for the same option is
         * setStripChecksumEnabled.
         */
        public boolean stripChecksumDigitsEnabled = false;

        /**
         * Maps stored 0, 1 and 2 to Disabled, one-digit and two-digit checksum. Any other stored
         * number returns Disabled.
         */
        public Code11PropertiesChecksum getChecksumProperties(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code11_Checksum", 0);
            if (storedValue == 0) {
                return Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled;
            } else if (storedValue == 1) {
                return Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled1Digit;
            } else {
                if (storedValue == 2) {
                    return Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled2Digit;
                }
            }
            return Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code11_Enable", 0) == 1;
        }

        public boolean isStripChecksumEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code11_StripChecksum", 0) == 1;
        }

        /**
         * Sends the stored enable flag, strip flag and checksum ordinal to parameters 140, 249 and
         * 239.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(140, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(249, isStripChecksumEnabled(context));
            CortexDecoderLibrary.CRD_Set(239, getChecksumProperties(context).ordinal());
        }

        /**
         * Sends the fields without storing them. A null checksum returns after enable and strip
         * have been sent, so parameter 239 keeps its previous value.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(140, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(249, this.stripChecksumDigitsEnabled ? 1 : 0);
            Code11PropertiesChecksum code11PropertiesChecksum = this.checksumProperties;
            if (code11PropertiesChecksum == Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled) {
                value = 0;
            } else if (code11PropertiesChecksum == Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled1Digit) {
                value = 1;
            } else if (code11PropertiesChecksum == Code11PropertiesChecksum.Code11PropertiesChecksum_Enabled2Digit) {
                value = 2;
            } else {
                return;
            }

            CortexDecoderLibrary.CRD_Set(239, value);
        }

        /**
         * Stores and sends ordinal(), so Enabled2Digit goes out as 2.
         */
        public void setChecksumProperties(Context context, Code11PropertiesChecksum code11PropertiesChecksum) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Checksum", code11PropertiesChecksum.ordinal());
            CortexDecoderLibrary.CRD_Set(239, code11PropertiesChecksum.ordinal());
        }

        /**
         * Turns Code 11 off with no stripping and checksum Disabled.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setStripChecksumEnabled(context, false);
            setChecksumProperties(context, Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(140, enabled ? 1 : 0);
        }

        /**
         * Stores the strip flag and then sends it to parameter 249.
         */
        public void setStripChecksumEnabled(Context context, boolean stripChecksumDigitsEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code11_StripChecksum", stripChecksumDigitsEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(249, stripChecksumDigitsEnabled ? 1 : 0);
        }
    }
    /**
     * Code 49 has a single flag on preference CDSDK_SYM_Code49_Enable and parameter 149;
     * setDefaults leaves it off.
     */
    public static class Code49Properties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Code49_Enable", 0) == 1;
        }

        /**
         * Sends the stored Code 49 flag to parameter 149.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(149, isEnabled(context));
        }

        /**
         * Sends the field without storing it.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(149, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 149.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Code49_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(149, enabled ? 1 : 0);
        }
    }


    /**
     * Trioptic settings: enable on parameter 145 and start/stop stripping on parameter 262, which,
     * like Code 39's parameter 261, receives the inverse of the strip flag.
     */
    public static class TriopticProperties implements SymbologyProperties {
        public boolean enabled = false;
        public boolean stripStartStopCharactersEnabled = true;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Trioptic_Enable", 0) == 1;
        }

        /**
         * Called with 1 as its last argument; only a stored 1 counts as stripping.
         */
        public boolean isStripStartStopCharactersEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Trioptic_StripStartStopChar", 1) == 1;
        }

        /**
         * Sends the stored enable flag, then the inverse of the stored strip flag: a stored 1
         * sends 0 to parameter 262.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(145, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(262, !isStripStartStopCharactersEnabled(context) ? 1 : 0);
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(145, this.enabled ? 1 : 0);
            // The XOR gives the same inversion as in restoreSavedSettings: true gives 1^1=0, and
            // false gives 1^0=1.
            CortexDecoderLibrary.CRD_Set(262, 1 ^ (this.stripStartStopCharactersEnabled ? 1 : 0));
        }

        /**
         * Turns Trioptic off with stripping on, so parameter 262 ends at 0.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setStripStartStopCharactersEnabled(context, true);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(145, enabled ? 1 : 0);
        }

        /**
         * Stores the strip flag as given and sends its inverse through the same XOR, so true
         * stores 1 and sends 0.
         */
        public void setStripStartStopCharactersEnabled(Context context, boolean stripStartStopCharactersEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Trioptic_StripStartStopChar", stripStartStopCharactersEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(262, 1 ^ (stripStartStopCharactersEnabled ? 1 : 0));
        }
    }

    /**
     * Data Matrix settings: enable on 101, mirror decoding on 217, extended rectangles on 225 and
     * polarity on 209, with polarity stored as -1, 0 or 1.
     */
    public static class DataMatrixProperties implements SymbologyProperties {
        public boolean enabled = false;
        public boolean extendedRectEnabled = false;
        /**
         * Starts true, the same value setDefaults stores, although the getter treats a stored 0 as
         * off.
         */
        public boolean mirrorDecodingEnabled = true;
        public DataMatrixPropertiesPolarity polarity = DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either;

        /**
         * Maps stored -1 to LightOnDark, 0 to Either and 1 to DarkOnLight. Any other stored number
         * returns Either.
         */
        public DataMatrixPropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DataMatrix_Polarity", 0);
            if (storedValue == -1) {
                return DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_DarkOnLight;
                }
            }
            return DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DataMatrix_Enable", 0) == 1;
        }

        public boolean isExtendedRectEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DataMatrix_RectDecoding", 0) == 1;
        }

        public boolean isMirrorDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DataMatrix_Mirror", 0) == 1;
        }

        /**
         * Sends the stored flags, then the stored polarity, converted back to -1, 0 or 1 so that
         * parameter 209 gets the same number the preference holds.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(101, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(217, isMirrorDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(225, isExtendedRectEnabled(context));
            CortexDecoderLibrary.CRD_Set(209, polarityToValue(getPolarity(context)));
        }

        /**
         * Converts a polarity to the -1, 0 or 1 used for both the preference and parameter 209;
         * Either falls to the default 0. A null argument throws NullPointerException, because a
         * switch on a null enum does.
         */
        private int polarityToValue(DataMatrixPropertiesPolarity polarity) {
            int value;
            switch (polarity) {
                case DataMatrixPropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case DataMatrixPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    value = 0;
                    break;
            }
            return value;
        }

        /**
         * Sends the three flag fields, then the polarity through a mapping of its own that gives
         * the same numbers as polarityToValue. A null polarity throws NullPointerException after
         * the flags have already been sent.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(101, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(217, this.mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(225, this.extendedRectEnabled ? 1 : 0);

            int value;
            switch (this.polarity) {
                case DataMatrixPropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case DataMatrixPropertiesPolarity_Either:
                    value = 0;
                    break;
                case DataMatrixPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    return;
            }
            CortexDecoderLibrary.CRD_Set(209, value);
        }

        /**
         * Turns Data Matrix on with mirror and rectangle decoding on and polarity Either, which is
         * stored and sent as 0.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMirrorDecodingEnabled(context, true);
            setExtendedRectEnabled(context, true);
            setPolarity(context, DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either);
        }

        /**
         * Stores the enable flag and then sends it to parameter 101.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(101, enabled ? 1 : 0);
        }

        /**
         * Stores the extended-rectangle flag and then sends it to parameter 225.
         */
        public void setExtendedRectEnabled(Context context, boolean extendedRectEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_RectDecoding", extendedRectEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(225, extendedRectEnabled ? 1 : 0);
        }

        /**
         * Stores the mirror flag and then sends it to parameter 217.
         */
        public void setMirrorDecodingEnabled(Context context, boolean mirrorDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Mirror", mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(217, mirrorDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores and sends the -1, 0 or 1 value rather than the ordinal, so LightOnDark goes out
         * as -1 in both places.
         */
        public void setPolarity(Context context, DataMatrixPropertiesPolarity dataMatrixPropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DataMatrix_Polarity", polarityToValue(dataMatrixPropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(209, polarityToValue(dataMatrixPropertiesPolarity));
        }
    }

    /**
     * DotCode settings: enable on 133, mirror decoding on 223 and polarity on 215. This class has
     * no public fields, so the getters and setters are its only way in.
     */
    public static class DotCodeProperties implements SymbologyProperties {
        /**
         * Maps stored -1, 0 and 1 to LightOnDark, Either and DarkOnLight. Any other stored number
         * returns Either.
         */
        public DotCodePropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DotCode_Polarity", 0);
            if (storedValue == -1) {
                return DotCodePropertiesPolarity.DotCodePropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return DotCodePropertiesPolarity.DotCodePropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return DotCodePropertiesPolarity.DotCodePropertiesPolarity_DarkOnLight;
                }
            }
            return DotCodePropertiesPolarity.DotCodePropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DotCode_Enable", 0) == 1;
        }

        /**
         * Reads the mirror flag that is sent to parameter 223; only a stored 1 counts as on.
         */
        public boolean isMirrorDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DotCode_MirrorDecoding", 0) == 1;
        }

        /**
         * Converts a polarity to -1, 0 or 1. The trailing return 0 satisfies the compiler, which
         * does not treat a switch statement over all three constants as exhaustive.
         */
        private int polarityToValue(DotCodePropertiesPolarity dotCodePropertiesPolarity) {
            switch (dotCodePropertiesPolarity) {
                case DotCodePropertiesPolarity_LightOnDark:
                    return -1;
                case DotCodePropertiesPolarity_Either:
                    return 0;
                case DotCodePropertiesPolarity_DarkOnLight:
                    return 1;
            }
            return 0;
        }

        /**
         * Sends the stored enable and mirror flags, then the stored polarity converted back to -1,
         * 0 or 1 for parameter 215.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(133, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(223, isMirrorDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(215, polarityToValue(getPolarity(context)));
        }

        public void saveProperties() {
        }

        /**
         * Turns DotCode on with mirror decoding on and polarity Either.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMirrorDecodingEnabled(context, true);
            setPolarity(context, DotCodePropertiesPolarity.DotCodePropertiesPolarity_Either);
        }

        /**
         * Stores the enable flag and then sends it to parameter 133.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(133, enabled ? 1 : 0);
        }

        /**
         * Stores the mirror flag and then sends it to parameter 223.
         */
        public void setMirrorDecodingEnabled(Context context, boolean mirrorDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_MirrorDecoding", mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(223, mirrorDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores and sends the converted -1, 0 or 1 value, so preference and decoder hold the same
         * number.
         */
        public void setPolarity(Context context, DotCodePropertiesPolarity dotCodePropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DotCode_Polarity", polarityToValue(dotCodePropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(215, polarityToValue(dotCodePropertiesPolarity));
        }
    }

    /**
     * MicroPDF417 has a single flag on preference CDSDK_SYM_MicroPDF417_Enable and parameter 106;
     * setDefaults turns it off.
     */
    public static class MicroPDF417Properties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MicroPDF417_Enable", 0) == 1;
        }

        /**
         * Sends the stored MicroPDF417 flag to parameter 106.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(106, isEnabled(context));
        }

        /**
         * Sends the field as 1 or 0 without storing it.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(106, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 106.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroPDF417_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(106, enabled ? 1 : 0);
        }
    }

    /**
     * Micro QR has a single flag on parameter 128; unlike most single-flag classes here,
     * setDefaults turns it on.
     */
    public static class MicroQRProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MicroQR_Enable", 0) == 1;
        }

        /**
         * Sends the stored Micro QR flag to parameter 128.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(128, isEnabled(context));
        }

        /**
         * Sends the field without writing the preference.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(128, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, true);
        }

        /**
         * Stores the flag and then sends it to parameter 128.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MicroQR_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(128, enabled ? 1 : 0);
        }
    }




    /**
     * PDF417 has a single flag on parameter 105, turned on by setDefaults.
     */
    public static class PDF417Properties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_PDF417_Enable", 0) == 1;
        }

        /**
         * Sends the stored PDF417 flag to parameter 105.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(105, isEnabled(context));
        }

        /**
         * Sends the field without storing it, so the next restoreSavedSettings can override it.
         */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(105, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, true);
        }

        /**
         * Stores the flag and then sends it to parameter 105.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_PDF417_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(105, enabled ? 1 : 0);
        }
    }

    /**
     * Codablock F has a single flag on preference CDSDK_SYM_CodaBlock_Enable and parameter 151,
     * left off by setDefaults.
     */
    public static class CodablockFProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_CodaBlock_Enable", 0) == 1;
        }

        /**
         * Sends the stored Codablock F flag to parameter 151.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(151, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(151, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 151.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CodaBlock_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(151, enabled ? 1 : 0);
        }
    }

    /**
     * UPU has a single flag on parameter 156, left off by setDefaults.
     */
    public static class UPUProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_UPU_Enable", 0) == 1;
        }

        /**
         * Sends the stored UPU flag to parameter 156.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(156, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(156, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 156.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_UPU_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(156, enabled ? 1 : 0);
        }
    }


    /**
     * QR settings: enable on 102, Model 1 decoding on 129, mirror decoding on 218 and polarity on
     * 210, with polarity stored as -1, 0 or 1.
     */
    public static class QRProperties implements SymbologyProperties {
        public boolean enabled = false;
        /**
         * Together with the Model 1 field, these are sent by saveProperties only while enabled is
         * true; otherwise their parameters get 0.
         */
        public boolean mirrorDecodingEnabled = true;
        public boolean model1DecodingEnabled = true;

        public QRPropertiesPolarity polarity = QRPropertiesPolarity.QRPropertiesPolarity_Either;

        /**
         * Maps stored -1, 0 and 1 to LightOnDark, Either and DarkOnLight. Any other stored number
         * returns Either.
         */
        public QRPropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_QR_Mirror", 0);
            if (storedValue == -1) {
                return QRPropertiesPolarity.QRPropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return QRPropertiesPolarity.QRPropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return QRPropertiesPolarity.QRPropertiesPolarity_DarkOnLight;
                }
            }
            return QRPropertiesPolarity.QRPropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_QR_ENABLE", 0) == 1;
        }

        public boolean isMirrorDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_QR_Polarity", 0) == 1;
        }

        /**
         * Reads the Model 1 flag that is sent to parameter 129; only a stored 1 counts as on.
         */
        public boolean isModel1DecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_QR_Model1", 0) == 1;
        }

        /**
         * Converts a polarity to -1, 0 or 1, with Either taking the default 0. A null argument
         * throws NullPointerException.
         */
        private int polarityToValue(QRPropertiesPolarity qRPropertiesPolarity) {
            int value;
            switch (qRPropertiesPolarity) {
                case QRPropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case QRPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    value = 0;
            }
            return value;
        }

        /**
         * Sends the stored enable, Model 1 and mirror flags, then the stored polarity converted
         * back to -1, 0 or 1 for parameter 210.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(102, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(129, isModel1DecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(218, isMirrorDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(210, polarityToValue(getPolarity(context)));
        }

        /**
         * With enabled false, parameters 102, 129 and 218 all receive 0; with enabled true, the
         * Model 1 and mirror fields are sent as they stand. Polarity is sent in both cases.
         * Nothing is stored.
         */
        public void saveProperties() {
            int darkOnLightValue = 1;
            int polarityValue = 0;
            CortexDecoderLibrary.CRD_Set(102, this.enabled ? 1 : 0);
            if (this.enabled) {
                CortexDecoderLibrary.CRD_Set(129, this.model1DecodingEnabled ? 1 : 0);
                CortexDecoderLibrary.CRD_Set(218, this.mirrorDecodingEnabled ? 1 : 0);
            } else {
                CortexDecoderLibrary.CRD_Set(129, 0);
                CortexDecoderLibrary.CRD_Set(218, 0);
            }

            // LightOnDark breaks out to the -1 write below the switch, while Either and
            // DarkOnLight send their value and return inside it. A null polarity throws
            // NullPointerException after the flags have been sent.
            switch (this.polarity) {
                case QRPropertiesPolarity_LightOnDark:
                    break;
                case QRPropertiesPolarity_Either:
                    polarityValue = 0;
                    CortexDecoderLibrary.CRD_Set(210, polarityValue);
                    return;
                case QRPropertiesPolarity_DarkOnLight:
                    CortexDecoderLibrary.CRD_Set(210, darkOnLightValue);
                    return;
                default:
                    return;
            }
            polarityValue = -1;
            CortexDecoderLibrary.CRD_Set(210, polarityValue);
        }

        /**
         * Turns QR on with Model 1 and mirror decoding on and polarity Either.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setModel1DecodingEnabled(context, true);
            setMirrorDecodingEnabled(context, true);
            setPolarity(context, QRPropertiesPolarity.QRPropertiesPolarity_Either);
        }

        /**
         * Stores the enable flag and then sends it to parameter 102.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_ENABLE", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(102, enabled ? 1 : 0);
        }

        public void setMirrorDecodingEnabled(Context context, boolean mirrorDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Polarity", mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(218, mirrorDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores the Model 1 flag and then sends it to parameter 129.
         */
        public void setModel1DecodingEnabled(Context context, boolean model1DecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Model1", model1DecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(129, model1DecodingEnabled ? 1 : 0);
        }

        /**
         * Stores and sends the converted -1, 0 or 1 value, so DarkOnLight goes out as 1.
         */
        public void setPolarity(Context context, QRPropertiesPolarity qRPropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_QR_Mirror", polarityToValue(qRPropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(210, polarityToValue(qRPropertiesPolarity));
        }
    }

    /**
     * GoCode settings: enable on parameter 100 and polarity on parameter 212. setDefaults turns it
     * off with polarity Either.
     */
    public static class GoCodeProperties implements SymbologyProperties {
        public boolean enabled = false;

        public GoCodePropertiesPolarity polarity = GoCodePropertiesPolarity.GoCodePropertiesPolarity_Either;

        /**
         * Maps stored -1, 0 and 1 to LightOnDark, Either and DarkOnLight. Any other stored number
         * returns Either.
         */
        public GoCodePropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GoCode_Polarity", 0);
            if (storedValue == -1) {
                return GoCodePropertiesPolarity.GoCodePropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return GoCodePropertiesPolarity.GoCodePropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return GoCodePropertiesPolarity.GoCodePropertiesPolarity_DarkOnLight;
                }
            }
            return GoCodePropertiesPolarity.GoCodePropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GoCode_Enable", 0) == 1;
        }

        /**
         * Converts a polarity to -1, 0 or 1, with Either taking the default 0. A null argument
         * throws NullPointerException.
         */
        private int polarityToValue(GoCodePropertiesPolarity goCodePropertiesPolarity) {
            int value;
            switch (goCodePropertiesPolarity) {
                case GoCodePropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case GoCodePropertiesPolarity_DarkOnLight:
                    value = 1 ;
                    break;
                default:
                    value = 0;
                    break;
            }
            return value;
        }

        /**
         * Sends the stored enable flag, then the stored polarity converted back to the number the
         * preference holds.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(100, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(212, polarityToValue(getPolarity(context)));
        }

        /**
         * Sends the enable field, then the polarity mapped in place to -1, 0 or 1. A null polarity
         * throws NullPointerException after enable has been sent.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(100, this.enabled ? 1: 0);

            switch (this.polarity) {
                case GoCodePropertiesPolarity_LightOnDark:
                    value= -1;
                    break;
                case GoCodePropertiesPolarity_Either:
                    value = 0;
                    break;
                case GoCodePropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    return;
            }
            CortexDecoderLibrary.CRD_Set(212, value);
        }

        /**
         * Turns GoCode off and sets polarity Either, which is stored and sent as 0.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setPolarity(context, GoCodePropertiesPolarity.GoCodePropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(100, enabled ? 1 : 0);
        }

        /**
         * Stores and sends the converted value; LightOnDark goes out as -1 in both places.
         */
        public void setPolarity(Context context, GoCodePropertiesPolarity goCodePropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GoCode_Polarity", polarityToValue(goCodePropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(212, polarityToValue(goCodePropertiesPolarity));
        }
    }

    /**
     * Han Xin has a single flag on preference CDSDK_SYM_HanXin_Enable and parameter 127, left off
     * by setDefaults.
     */
    public static class HanXinCodeProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_HanXin_Enable", 0) == 1;
        }

        /**
         * Sends the stored Han Xin flag to parameter 127.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(127, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(127, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 127.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_HanXin_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(127, enabled ? 1 : 0);
        }
    }


    /**
     * MaxiCode has a single flag on parameter 104, left off by setDefaults.
     */
    public static class MaxiCodeProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_MaxiCode_Enable", 0) == 1;
        }

        /**
         * Sends the stored MaxiCode flag to parameter 104.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(104, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(104, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 104.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_MaxiCode_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(104, enabled ? 1 : 0);
        }
    }

    /**
     * Canada Post has a single flag on parameter 164, left off by setDefaults.
     */
    public static class CanadaPostProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_CanadaPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored Canada Post flag to parameter 164.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(164, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(164, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 164.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_CanadaPost_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(164, enabled ? 1 : 0);
        }
    }

    /**
     * USPS Postnet has a single flag on parameter 153, left off by setDefaults.
     */
    public static class USPSPostnetProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_USPSPostnet_Enable", 0) == 1;
        }

        /**
         * Sends the stored Postnet flag to parameter 153.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(153, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(153, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag before sending it, keeping the preference and parameter 153 in step.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPostnet_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(153, enabled ? 1 : 0);
        }
    }

    /**
     * USPS Planet has a single flag on parameter 154, left off by setDefaults.
     */
    public static class USPSPlanetProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_USPSPlanet_Enable", 0) == 1;
        }

        /**
         * Sends the stored Planet flag to parameter 154.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(154, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(154, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 154.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSPlanet_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(154, enabled ? 1 : 0);
        }
    }

    /**
     * USPS Intelligent Mail has a single flag on parameter 155, left off by setDefaults.
     */
    public static class USPSIntelligentMailProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_USPSIntelligentMail_Enable", 0) == 1;
        }

        /**
         * Sends the stored Intelligent Mail flag to parameter 155.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(155, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(155, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 155.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_USPSIntelligentMail_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(155, enabled ? 1 : 0);
        }
    }

    /**
     * Australia Post has a single flag on parameter 157, left off by setDefaults.
     */
    public static class AustraliaPostProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_AustraliaPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored Australia Post flag to parameter 157.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(157, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(157, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 157.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_AustraliaPost_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(157, enabled ? 1 : 0);
        }
    }

    /**
     * Dutch Post has a single flag on parameter 158, left off by setDefaults.
     */
    public static class DutchPostProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_DutchPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored Dutch Post flag to parameter 158.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(158, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(158, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 158.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_DutchPost_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(158, enabled ? 1 : 0);
        }
    }

    /**
     * Japan Post has a single flag on parameter 159, left off by setDefaults.
     */
    public static class JapanPostProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_JapanPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored Japan Post flag to parameter 159.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(159, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(159, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 159.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_JapanPost_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(159, enabled ? 1 : 0);
        }
    }

    /**
     * Royal Mail has a single flag on parameter 160, left off by setDefaults.
     */
    public static class RoyalMailProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_RoyalMail_Enable", 0) == 1;
        }

        /**
         * Sends the stored Royal Mail flag to parameter 160.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(160, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(160, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 160.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_RoyalMail_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(160, enabled ? 1 : 0);
        }
    }


    /**
     * Korea Post has a single flag on parameter 161, left off by setDefaults.
     */
    public static class KoreaPostProperties implements SymbologyProperties {
        public boolean enabled = false;

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_KoreaPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored Korea Post flag to parameter 161.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(161, isEnabled(context));
        }

        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(161, this.enabled ? 1 : 0);
        }

        public void setDefaults(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores the flag and then sends it to parameter 161.
         */
        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_KoreaPost_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(161, enabled ? 1 : 0);
        }
    }


    /**
     * Aztec settings: enable on 103, mirror decoding on 219 and polarity on 211. setDefaults turns
     * all of them on, with polarity Either.
     */
    public static class AztecProperties implements SymbologyProperties {
        public boolean enabled = false;
        public boolean mirrorDecodingEnabled = true;
        public AztecPropertiesPolarity polarity = AztecPropertiesPolarity.AztecPropertiesPolarity_Either;

        /**
         * Maps stored -1, 0 and 1 to LightOnDark, Either and DarkOnLight. Any other stored number
         * returns Either.
         */
        public AztecPropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Aztec_Polarity", 0);
            if (storedValue == -1) {
                return AztecPropertiesPolarity.AztecPropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return AztecPropertiesPolarity.AztecPropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return AztecPropertiesPolarity.AztecPropertiesPolarity_DarkOnLight;
                }
            }
            return AztecPropertiesPolarity.AztecPropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Aztec_Enable", 0) == 1;
        }

        /**
         * Reads the mirror flag that is sent to parameter 219; only a stored 1 counts as on.
         */
        public boolean isMirrorDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_Aztec_MirrorDecoding", 0) == 1;
        }

        /**
         * Converts a polarity to -1, 0 or 1, with Either taking the default 0. A null argument
         * throws NullPointerException.
         */
        private int polarityToValue(AztecPropertiesPolarity aztecPropertiesPolarity) {
            int value;
            switch (aztecPropertiesPolarity) {
                case AztecPropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case AztecPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    value = 0;
            }
            return value;
        }

        /**
         * Sends the stored enable and mirror flags, then the stored polarity converted back to -1,
         * 0 or 1 for parameter 211.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(103, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(219, isMirrorDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(211, polarityToValue(getPolarity(context)));
        }

        /**
         * Sends the two flag fields, then the polarity mapped in place. A null polarity throws
         * NullPointerException after the flags have gone out, and nothing is stored.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(103, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(219, this.mirrorDecodingEnabled ? 1 : 0);

            switch (this.polarity) {
                case AztecPropertiesPolarity_LightOnDark:
                    value= -1;
                    break;
                case AztecPropertiesPolarity_Either:
                    value = 0;
                    break;
                case AztecPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    return;
            }
            CortexDecoderLibrary.CRD_Set(211, value);
        }

        /**
         * Turns Aztec on with mirror decoding on and polarity Either, writing preferences and
         * decoder.
         */
        public void setDefaults(Context context) {
            setEnabled(context, true);
            setMirrorDecodingEnabled(context, true);
            setPolarity(context, AztecPropertiesPolarity.AztecPropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(103, enabled ? 1 : 0);
        }

        /**
         * Stores the mirror flag and then sends it to parameter 219.
         */
        public void setMirrorDecodingEnabled(Context context, boolean mirrorDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_MirrorDecoding", mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(219, mirrorDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores and sends the converted -1, 0 or 1 value rather than the ordinal.
         */
        public void setPolarity(Context context, AztecPropertiesPolarity aztecPropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_Aztec_Polarity", polarityToValue(aztecPropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(211, polarityToValue(aztecPropertiesPolarity));
        }
    }


    /**
     * Grid Matrix settings: enable on 130, mirror decoding on 222 and polarity on 214. setDefaults
     * leaves it off but turns mirror decoding on.
     */
    public static class GridMatrixProperties implements SymbologyProperties {
        public boolean enabled = false;
        public boolean mirrorDecodingEnabled = true;
        public GridMatrixPropertiesPolarity polarity = GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either;

        /**
         * Maps stored -1, 0 and 1 to LightOnDark, Either and DarkOnLight. Any other stored number
         * returns Either.
         */
        public GridMatrixPropertiesPolarity getPolarity(Context context) {
            int storedValue = PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GridMatrix_Polarity", 0);
            if (storedValue == -1) {
                return GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_LightOnDark;
            } else if (storedValue == 0) {
                return GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either;
            } else {
                if (storedValue == 1) {
                    return GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_DarkOnLight;
                }
            }
            return GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either;
        }

        public boolean isEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GridMatrix_Enable", 0) == 1;
        }

        public boolean isMirrorDecodingEnabled(Context context) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context,
                    "CDSDK_SYM_GridMatrix_MirrorDecoding", 0) == 1;
        }

        /**
         * Converts a polarity to -1, 0 or 1, with Either taking the default 0. A null argument
         * throws NullPointerException.
         */
        private int polarityToValue(GridMatrixPropertiesPolarity gridMatrixPropertiesPolarity) {
            int value;
            switch (gridMatrixPropertiesPolarity) {
                case GridMatrixPropertiesPolarity_LightOnDark:
                    value = -1;
                    break;
                case GridMatrixPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    value = 0;
            }
            return value;
        }

        /**
         * Sends the stored enable and mirror flags, then the stored polarity converted back to -1,
         * 0 or 1 for parameter 214.
         */
        public void restoreSavedSettings(Context context) {
            CortexDecoderLibrary.CRD_Set(130, isEnabled(context));
            CortexDecoderLibrary.CRD_Set(222, isMirrorDecodingEnabled(context));
            CortexDecoderLibrary.CRD_Set(214, polarityToValue(getPolarity(context)));
        }

        /**
         * Sends the flag fields and then the polarity mapped in place, without storing anything. A
         * null polarity throws NullPointerException after the flags have been sent.
         */
        public void saveProperties() {
            int value;
            CortexDecoderLibrary.CRD_Set(130, this.enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(222, this.mirrorDecodingEnabled ? 1 : 0);

            switch (this.polarity) {
                case GridMatrixPropertiesPolarity_LightOnDark:
                    value= -1;
                    break;
                case GridMatrixPropertiesPolarity_Either:
                    value = 0;
                    break;
                case GridMatrixPropertiesPolarity_DarkOnLight:
                    value = 1;
                    break;
                default:
                    return;
            }
            CortexDecoderLibrary.CRD_Set(214, value);
        }

        /**
         * Turns Grid Matrix off but stores mirror decoding on and polarity Either, so those apply
         * if it is enabled later.
         */
        public void setDefaults(Context context) {
            setEnabled(context, false);
            setMirrorDecodingEnabled(context, true);
            setPolarity(context, GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Enable", enabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(130, enabled ? 1 : 0);
        }

        /**
         * Stores the mirror flag and then sends it to parameter 222.
         */
        public void setMirrorDecodingEnabled(Context context, boolean mirrorDecodingEnabled) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", mirrorDecodingEnabled ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(222, mirrorDecodingEnabled ? 1 : 0);
        }

        /**
         * Stores and sends the converted -1, 0 or 1 value, so preference and parameter 214 hold
         * the same number.
         */
        public void setPolarity(Context context, GridMatrixPropertiesPolarity gridMatrixPropertiesPolarity) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_GridMatrix_Polarity", polarityToValue(gridMatrixPropertiesPolarity));
            CortexDecoderLibrary.CRD_Set(214, polarityToValue(gridMatrixPropertiesPolarity));
        }
    }
}
