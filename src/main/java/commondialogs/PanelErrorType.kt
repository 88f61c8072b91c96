/*
 * Lists the three panel errors that BrokenPanelSessionDialog can explain.
 */
package commondialogs

sealed class PanelErrorType {
    object BrokenConnect : PanelErrorType()
    object DoubleEntrance : PanelErrorType()
    object BrokenWebSocket : PanelErrorType()
}
