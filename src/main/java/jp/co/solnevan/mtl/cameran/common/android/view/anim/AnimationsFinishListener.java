/*
 * Abstract callback whose subclasses implement the single protected exec() hook.
 */
package jp.co.solnevan.mtl.cameran.common.android.view.anim;

public abstract class AnimationsFinishListener {
    protected abstract void exec();
}
