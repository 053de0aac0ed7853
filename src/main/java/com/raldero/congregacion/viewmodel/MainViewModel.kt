/*
 * Picks the start screen once, when the view model is created. The tutorial is shown if the
 * tutorial manager's flag is set. Otherwise the choice is login or the wall, depending on whether
 * a user is authenticated at that moment. startDestination stays Loading until that coroutine sets
 * it, and finalizarTutorial marks the tutorial as seen and moves to Login.
 */
package com.raldero.congregacion.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldero.congregacion.StartScreen
import com.raldero.congregacion.util.TutorialManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel(
    private val tutorialManager: TutorialManager,
    private val authViewModel: AuthViewModel
) : ViewModel() {

    private val _startDestination = MutableStateFlow<StartScreen>(StartScreen.Loading)
    val startDestination: StateFlow<StartScreen> = _startDestination.asStateFlow()

    init {
        decidirDestinoInicial()
    }

    private fun decidirDestinoInicial() {
        viewModelScope.launch {
            // first() reads only the current flag, so later changes to it don't reroute.
            val mostrarTutorial = tutorialManager.mostrarTutorial.first()
            if (mostrarTutorial) {
                _startDestination.value = StartScreen.Tutorial
            } else {
                // Si ya vio el tutorial, revisamos si hay usuario
                val usuario = authViewModel.usuarioAutenticado.value
                _startDestination.value = if (usuario == null) StartScreen.Login else StartScreen.Muro
            }
        }
    }

    fun finalizarTutorial() {
        viewModelScope.launch {
            tutorialManager.marcarTutorialVisto()
            _startDestination.value = StartScreen.Login
        }
    }
}
