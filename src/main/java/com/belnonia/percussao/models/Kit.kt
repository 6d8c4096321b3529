package com.belnonia.percussao.models

import com.belnonia.percussao.other.KitType
import java.io.Serializable

/**
 * A kit of the kit center: its folder under kits_<type>/ is path; an ONLINE kit also has its cover and zip URLs and
 * the version of the index it came from. It travels between screens as a Serializable extra ("selectedKit").
 */
class Kit(
    var name: String?,
    var path: String?,
    var type: KitType,
    val coverUrl: String? = null,
    val zipUrl: String? = null,
    var versionIndexJson: String? = null
) : Serializable {
    /** A kit known only by its folder, such as the current kit of the preferences. */
    constructor(path: String?, type: KitType) : this(null, path, type)

    /** False once KitUtils finds required files missing (named in missingItems). */
    var isValid = true
    var missingItems: List<String>? = null
    var isUnlocked = false
    var isUserTaskLocked = false
    var userTaskLockIcon = 0
}
