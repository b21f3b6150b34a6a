/*
 * Holds the Listener through which selection adapters report the tapped row.
 */
package selection

/**
 * The selection lists of the settings: a list of values, one of which is chosen.
 */
interface SelectionList {

    interface Listener {
        fun onItemSelected(position: Int)
    }
}
