package velmeria.vault.mobile.ui.dashboard.view

import dashboard.filter.option.FilterValueOption
import velmeria.vault.mobile.ui.field.FieldInput

/** A filter input whose value is picked options. */
interface DashboardFilterInput : FieldInput {
    var selectedKeys: Set<FilterValueOption>
}
