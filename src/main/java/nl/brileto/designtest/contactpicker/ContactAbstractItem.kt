/*
 * Common base for the header and contact rows, both bound through MyViewHolder.
 */
package nl.brileto.designtest.contactpicker

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

abstract class ContactAbstractItem : AbstractFlexibleItem<MyViewHolder>()
