/*
 * Pairs a subject of items with a separate subject for the selected item.
 */
package app.items

import io.reactivex.rxjava3.subjects.Subject

interface ItemSubjects<Item>
{
    val itemSubject: Subject<Item>

    val selectionSubject: Subject<Item>
}
