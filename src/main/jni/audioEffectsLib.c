#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 22050
#define WINDOW 2048
#define CUTOFF 1000
#define BANDS 16

// Reads 16-bit mono samples: a WAV from its "data" chunk, any other file as raw PCM.
// One zero sample follows the last, for interpolation.
static short *readSamples(const char *path, long *count) {
	FILE *f = fopen(path, "rb");
	char id[4];
	unsigned int size;
	long start = 0, end;
	short *data;

	if (!f) {
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	end = ftell(f);
	rewind(f);
	if (fread(id, 1, 4, f) == 4 && !memcmp(id, "RIFF", 4)) {
		start = end;
		fseek(f, 12, SEEK_SET);
		while (fread(id, 1, 4, f) == 4 && fread(&size, 4, 1, f) == 1) {
			if (!memcmp(id, "data", 4)) {
				start = ftell(f);
				if (size < end - start) {
					end = start + size;
				}
				break;
			}
			fseek(f, size + (size & 1), SEEK_CUR);
		}
	}
	data = malloc(((end - start) / 2 + 1) * sizeof(short));
	fseek(f, start, SEEK_SET);
	*count = fread(data, sizeof(short), (end - start) / 2, f);
	data[*count] = 0;
	fclose(f);
	return data;
}

// Writes samples times gain, clipped to 16 bits, as a 16-bit mono PCM WAV.
static int writeWav(const char *path, const float *samples, long count, float gain) {
	FILE *f = fopen(path, "wb");
	unsigned int header[11] = { 0x46464952, 36 + count * 2, 0x45564157, 0x20746d66, 16, 0x10001, RATE, RATE * 2, 0x100002, 0x61746164, count * 2 };
	short *data;
	long i;
	int ok;

	if (!f) {
		return 0;
	}
	data = malloc(count * sizeof(short) + 1);
	for (i = 0; i < count; i++) {
		float v = samples[i] * gain;
		data[i] = v > 32767 ? 32767 : v < -32768 ? -32768 : (short) lrintf(v);
	}
	ok = fwrite(header, 4, 11, f) == 11 && fwrite(data, sizeof(short), count, f) == (size_t) count;
	free(data);
	return fclose(f) == 0 && ok;
}

JNIEXPORT jstring JNICALL Java_com_dralatro_livevoicechanger_main_getVersion(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT jstring JNICALL Java_com_dralatro_livevoicechanger_main_applyEffect(JNIEnv *env, jclass cls, jstring source, jstring target, jfloat volumeDb, jint pitchSemitones, jfloat cutoffFreqDb) {
	const char *sourcePath = (*env)->GetStringUTFChars(env, source, NULL);
	const char *targetPath = (*env)->GetStringUTFChars(env, target, NULL);
	long count, i, k;
	short *x = readSamples(sourcePath, &count);
	float *y;
	double ratio = pow(2, pitchSemitones / 12.0), shelf = pow(10, cutoffFreqDb / 20.0), a = exp(-2 * M_PI * CUTOFF / RATE);
	double phase = 0, low = 0;
	int ok = 0, head;

	if (x) {
		y = malloc(count * sizeof(float) + 1);
		for (i = 0; i < count; i++) {
			// Pitch: two read heads on a delay line, half a window apart, each faded out where its
			// delay jumps
			double out = 0;
			for (head = 0; head < 2; head++) {
				double p = fmod(phase + head * 0.5, 1), position = fabs(i - p * WINDOW), w = sin(M_PI * p);
				// before the start, the take is read backwards
				if (position < count) {
					k = (long) position;
					out += (x[k] + (position - k) * (x[k + 1] - x[k])) * w * w;
				}
			}
			phase = fmod(phase + (1 - ratio) / WINDOW + 1, 1);
			// Shelf: the sound above CUTOFF gets cutoffFreqDb
			low = (1 - a) * out + a * low;
			y[i] = low + shelf * (out - low);
		}
		ok = writeWav(targetPath, y, count, pow(10, volumeDb / 20.0));
		free(x);
		free(y);
	}
	(*env)->ReleaseStringUTFChars(env, source, sourcePath);
	(*env)->ReleaseStringUTFChars(env, target, targetPath);
	return ok ? target : NULL;
}

// Band-pass biquad; s holds x[n-1], x[n-2], y[n-1], y[n-2]
static double band(double x, double *s, double b0, double a1, double a2) {
	double y = b0 * (x - s[1]) - a1 * s[2] - a2 * s[3];
	s[1] = s[0];
	s[0] = x;
	s[3] = s[2];
	s[2] = y;
	return y;
}

JNIEXPORT jstring JNICALL Java_com_dralatro_livevoicechanger_main_applyVocoderEffect(JNIEnv *env, jclass cls, jstring voice, jstring carrier, jstring target) {
	const char *voicePath = (*env)->GetStringUTFChars(env, voice, NULL);
	const char *carrierPath = (*env)->GetStringUTFChars(env, carrier, NULL);
	const char *targetPath = (*env)->GetStringUTFChars(env, target, NULL);
	long count, carrierCount, i;
	short *v = readSamples(voicePath, &count), *c = readSamples(carrierPath, &carrierCount);
	float *y, peak = 0;
	int ok = 0, b;

	if (v && c && carrierCount > 0) {
		y = calloc(count + 1, sizeof(float));
		for (b = 0; b < BANDS; b++) {
			// Bands from 100 Hz to 8 kHz, evenly spaced in octaves, Q = 3
			double w0 = 2 * M_PI * 100 * pow(80, b / (BANDS - 1.0)) / RATE, alpha = sin(w0) / 6;
			double b0 = alpha / (1 + alpha), a1 = -2 * cos(w0) / (1 + alpha), a2 = (1 - alpha) / (1 + alpha);
			double vs[4] = { 0 }, cs[4] = { 0 }, envelope = 0;
			for (i = 0; i < count; i++) {
				double vb = band(v[i], vs, b0, a1, a2), cb = band(c[i % carrierCount], cs, b0, a1, a2);
				envelope += 0.005 * (fabs(vb) - envelope);
				y[i] += cb * envelope;
			}
		}
		for (i = 0; i < count; i++) {
			peak = fmaxf(peak, fabsf(y[i]));
		}
		ok = writeWav(targetPath, y, count, peak > 0 ? 32767 / peak : 0);
		free(y);
	}
	free(v);
	free(c);
	(*env)->ReleaseStringUTFChars(env, voice, voicePath);
	(*env)->ReleaseStringUTFChars(env, carrier, carrierPath);
	(*env)->ReleaseStringUTFChars(env, target, targetPath);
	return ok ? target : NULL;
}
