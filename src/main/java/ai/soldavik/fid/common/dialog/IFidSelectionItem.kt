package ai.soldavik.fid.common.dialog

/**
 * One choice shown by FidSelectionDialog: its row text, the value it stands for and whether it is
 * the current choice.
 */
interface IFidSelectionItem<T> {
    fun getTitle(): String

    fun getData(): T

    fun isSelected(): Boolean
}
