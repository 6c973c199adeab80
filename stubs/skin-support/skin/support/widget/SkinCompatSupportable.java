/*
 * Stand-in for the skin-support library (not served by any registry here): screens and views that
 * re-apply the skin when SkinCompatManager loads another.
 */
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
