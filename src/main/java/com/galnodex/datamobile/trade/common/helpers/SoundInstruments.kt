/*
 * Plays short signals through one lazily created shared instance that owns a single SoundPool.
 * Construction builds the pool and preloads the Error and UnknownBC sounds, keeping their ids in a
 * map that play(type) reads. play(name) loads an arbitrary file and starts it from the
 * load-complete listener, because a SoundPool sample can play only after loading finishes. stop()
 * ends the stream started by play(name).
 */
package com.galnodex.datamobile.trade.common.helpers

import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.galnodex.datamobile.trade.common.Core
import java.util.LinkedHashMap

/** Класс для воспроизведения звуковых сигналов */
class SoundInstruments {

    companion object {
        const val TAG = "CameraInstruments"
        private var soundInstance: SoundInstruments? = null
        /**
         * Created on the first call; every later call returns the same object.
         */
        fun getInstance(): SoundInstruments {
            if (soundInstance == null) {
                soundInstance = SoundInstruments()
            }
            return soundInstance!!
        }
        /** Property form of getInstance(), as the scan screens call it. */
        val instance: SoundInstruments @JvmName("instanceProperty") get() = getInstance()
    }

    /** Звуки */
    private var mSoundPool: SoundPool? = null
    private var mSoundID: Int = 0
    private var mStreamID: Int = 0
    private val mSoundIDs =  LinkedHashMap<DMEnums.SoundType, Int>()

    init {
        getActiveSounds()
    }

    /** Инициализация активных звуков */
    private fun getActiveSounds() {
        // Очищаем коллекцию
        mSoundIDs.clear()
        // Создаем пул
        initSoundPool()
        // инициализируем коллекцию известных типов звуков
        mSoundIDs[DMEnums.SoundType.Error] = mSoundPool?.load(Core.FOLDER_DM_RESOURCES_SOUNDS + "/" + DMEnums.SoundType.Error.defaultFileName, 1) ?: 1
        mSoundIDs[DMEnums.SoundType.UnknownBC] = mSoundPool?.load(Core.FOLDER_DM_RESOURCES_SOUNDS + "/" + DMEnums.SoundType.UnknownBC.defaultFileName, 1) ?: 1
    }

    /** Воспроизведение произвольного звука.
     * @param name - Название звука
     */
    @Throws(Exception::class)
    fun play(name: String) {
        if (mSoundPool == null) initSoundPool()
        // Stops the previous stream and unloads its sample, so only one named sound stays loaded
        // at a time.
        if(mStreamID > 0) mSoundPool?.stop(mStreamID)
        if(mSoundID > 0) mSoundPool?.unload(mSoundID)
        // The name is appended straight to the folder path with no separator added.
        mSoundID = mSoundPool?.load(Core.FOLDER_DM_RESOURCES_SOUNDS + name, 1) ?: 1
        mSoundPool?.setOnLoadCompleteListener { _, _, _ ->
            try {
                // Plays at half volume on both channels, priority 1, no loop, normal rate; the
                // stream id is kept for stop().
                mStreamID = mSoundPool?.play(mSoundID, 0.5f, 0.5f, 1, 0, 1.0f) ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Воспроизведение системного звука.
     * @param soundType - Тип звукового сигнала
     */
    fun play(soundType: DMEnums.SoundType) {
        // Types with no preloaded id are silently ignored.
        val resId = mSoundIDs[soundType]
        if (resId != null) {
            try {
                mSoundPool?.play(resId, 0.5f, 0.5f, 1, 0, 1.0f)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /** Инициализация пула звуков */
    @Throws(Exception::class)
    fun initSoundPool(){
        mSoundPool?.release()
        mSoundID = 0
        mStreamID = 0
        // Both branches allow up to 20 simultaneous streams.
        mSoundPool = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setMaxStreams(20).build()
        } else {
            SoundPool(20, AudioManager.STREAM_MUSIC, 100)
        }
    }

    fun clearSoundPool(){
    }

    /** Завершает проигрывание текущего фрагмента звука */
    fun stop() {
        mSoundPool?.let {
            // Only the stream from play(name) is tracked, so sounds from play(type) are not
            // stopped here.
            if(mStreamID > 0)
                it.stop(mStreamID)
        }
    }
}
