package task

import velmeria.vault.mobile.coreutil.featuregate.Feature

/** The workflow task, as the list imports it. */
typealias WorkflowTask = velmeria.vault.mobile.coredataapi.workflow.WorkflowTask

/** The switch of the task list. */
object TaskListFeature : Feature
