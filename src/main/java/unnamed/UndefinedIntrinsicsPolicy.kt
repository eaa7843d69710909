/*
 * Measure policy that stacks its children at the top-left corner. Every child is measured with the
 * incoming constraints unchanged, and the layout takes the largest child width and the largest
 * child height, run through constrainWidth and constrainHeight. With no children it reports the
 * minimum width and height of the constraints. A single child is handled without building a list.
 */
package unnamed

object UndefinedIntrinsicsPolicy : LayoutNode.NoIntrinsicsMeasurePolicy("Undefined intrinsics block and it is required") {
    override fun measure(measureScope: MeasureScope, measurables: List<Measurable>, constraints: Long): MeasureResult {
        return if (measurables.isEmpty()) {
            measureScope.layout(Constraints.minWidth(constraints), Constraints.minHeight(constraints), placementBlock = EmptyLayoutBlock)
        } else if (measurables.size == 1) {
            val placeable = measurables[0].measure(constraints)
            measureScope.layout(
                constrainWidth(constraints, placeable.width),
                constrainHeight(constraints, placeable.height),
                placementBlock = SingleChildLayoutBlock(placeable)
            )
        } else {
            // For children of 100x40 and 60x80 the loop gives width 100 and height 80 before
            // constraining, since each dimension is maximised on its own.
            val measures = measurables.map { it.measure(constraints) }
            var width = 0
            var height = 0
            for (placeable in measures) {
                width = maxOf(width, placeable.width)
                height = maxOf(height, placeable.height)
            }
            measureScope.layout(
                constrainWidth(constraints, width),
                constrainHeight(constraints, height),
                placementBlock = AllChildrenLayoutBlock(measures)
            )
        }
    }

    /**
     * Holds no state, so one shared instance serves every empty layout.
     */
    object EmptyLayoutBlock : (Placeable.PlacementScope) -> Unit {
        override fun invoke(scope: Placeable.PlacementScope) {
            // empty block
        }
    }

    private class SingleChildLayoutBlock(private val placeable: Placeable) : (Placeable.PlacementScope) -> Unit {
        override fun invoke(scope: Placeable.PlacementScope) {
            scope.place(placeable, 0, 0)
        }
    }

    private class AllChildrenLayoutBlock(private val placeables: List<Placeable>) : (Placeable.PlacementScope) -> Unit {
        override fun invoke(scope: Placeable.PlacementScope) {
            // All children go at offset 0,0 in list order, so they overlap rather than line up.
            placeables.forEach { placeable ->
                scope.place(placeable, 0, 0)
            }
        }
    }
}
