/*
 * Status flags, with Ok as zero and each other flag on its own single bit.
 */
package app.auth

enum class StatusFlag(val value: Int) {
    Ok(0x0),
    Busy(0x1),
    Close(0x2),
    Alarm(0x4),
    Trouble(0x8),
    Warning(0x10),
    Info(0x20),
    Empty(0x40),
    Low(0x80),
    High(0x100),
    Progress(0x200),
    Unknown(0x400)
}
