// Stand-in for the notebook's cell types; a custom cell type is the lower-case name.
package org.jetbrains.plugins.notebooks.psi.jupyter.nbformat

enum class JupyterCellType { CODE, MARKDOWN, SQL, DATA_INPUT, DATA_WRANGLER }
