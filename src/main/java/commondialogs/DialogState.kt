package commondialogs

// state of an editing dialog

enum class DialogState {
    Editing,
    Processing,
    Success,
    Failure,
    FailureNoRetry
}
