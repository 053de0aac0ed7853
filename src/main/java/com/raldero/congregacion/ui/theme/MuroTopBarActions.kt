/*
 * Adds a member-management button to the top bar's actions row, shown only to admin users; as a
 * RowScope extension it must run inside a row.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.raldero.congregacion.model.Usuario

class MuroTopBarActions(private val usuario: Usuario, private val onNavegarGestionMiembros: () -> Unit) {
    @Composable
    fun RowScope.invoke() {
        // Case and surrounding spaces are ignored, so " Admin " matches.
        if (usuario.rol.lowercase().trim() == "admin") {
            IconButton(onClick = onNavegarGestionMiembros) {
                Icon(Icons.Default.PersonAdd, contentDescription = "PersonaGestion")
            }
        }
    }
}
