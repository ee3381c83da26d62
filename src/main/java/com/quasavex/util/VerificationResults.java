package com.quasavex.util;

/**
 * Print quality grades and scores of a verified barcode. Grades run from 0 (worst) to 4 (best);
 * the scores are the measurements the grades come from.
 */
public class VerificationResults {

    private final int gradeFinal;
    /**
     * Reference decode is pass or fail, so this grade is 0 or 4 and never in between.
     */
    private final int gradeReferenceDecode;
    private final int gradeContrast;
    /**
     * Scores are measurements on their own scales, not grades. Contrast and unused error
     * correction run 0 to 100, while the non-uniformity scores have no upper limit.
     */
    private final int scoreContrast;
    /**
     * Modulation, reflectance margin and fixed pattern damage come as grades only, with no score
     * beside them.
     */
    private final int gradeModulation;
    private final int gradeReflectanceMargin;
    private final int gradeFixedPatternDamage;
    private final int gradeAxialNonuniformity;
    private final int scoreAxialNonuniformity;
    private final int gradeGridNonuniformity;
    private final int scoreGridNonuniformity;
    private final int gradeUnusedErrorCorrection;
    private final int scoreUnusedErrorCorrection;
    /**
     * This is not a grade: it takes only 50 or 80, so it can't be read on the 0 to 4 scale.
     */
    private final int apertureSizeUsed;

    /**
     * @param gradeFinal                 overall grade, 0 to 4
     * @param gradeReferenceDecode       reference decode grade, 0 or 4
     * @param gradeContrast              symbol contrast grade, 0 to 4
     * @param scoreContrast              symbol contrast, 0 to 100
     * @param gradeModulation            modulation grade, 0 to 4
     * @param gradeReflectanceMargin     reflectance margin grade, 0 to 4
     * @param gradeFixedPatternDamage    fixed pattern damage grade, 0 to 4
     * @param gradeAxialNonuniformity    axial non-uniformity grade, 0 to 4
     * @param scoreAxialNonuniformity    axial non-uniformity, 0 or more
     * @param gradeGridNonuniformity     grid non-uniformity grade, 0 to 4
     * @param scoreGridNonuniformity     grid non-uniformity, 0 or more
     * @param gradeUnusedErrorCorrection unused error correction grade, 0 to 4
     * @param scoreUnusedErrorCorrection unused error correction, 0 to 100
     * @param apertureSizeUsed           measuring aperture used, 50 or 80
     */
    public VerificationResults(int gradeFinal, int gradeReferenceDecode, int gradeContrast,
                               int scoreContrast, int gradeModulation, int gradeReflectanceMargin,
                               int gradeFixedPatternDamage, int gradeAxialNonuniformity,
                               int scoreAxialNonuniformity, int gradeGridNonuniformity,
                               int scoreGridNonuniformity, int gradeUnusedErrorCorrection,
                               int scoreUnusedErrorCorrection, int apertureSizeUsed) {
        // Values are stored without range checks, so anything outside the documented ranges passes
        // through unchanged.
        this.gradeFinal = gradeFinal;
        this.gradeReferenceDecode = gradeReferenceDecode;
        this.gradeContrast = gradeContrast;
        this.scoreContrast = scoreContrast;
        this.gradeModulation = gradeModulation;
        this.gradeReflectanceMargin = gradeReflectanceMargin;
        this.gradeFixedPatternDamage = gradeFixedPatternDamage;
        this.gradeAxialNonuniformity = gradeAxialNonuniformity;
        this.scoreAxialNonuniformity = scoreAxialNonuniformity;
        this.gradeGridNonuniformity = gradeGridNonuniformity;
        this.scoreGridNonuniformity = scoreGridNonuniformity;
        this.gradeUnusedErrorCorrection = gradeUnusedErrorCorrection;
        this.scoreUnusedErrorCorrection = scoreUnusedErrorCorrection;
        this.apertureSizeUsed = apertureSizeUsed;
    }
}
