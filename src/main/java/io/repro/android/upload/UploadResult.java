package io.repro.android.upload;

/**
 * Outcome of one upload attempt; Failed means the chunk is dropped, DoNext keeps files for a later
 * pass.
 */
enum UploadResult {
    Succeeded,
    Failed,
    // We will do the next action.
    // If we are retrying, the next action will be retrying.
    DoNext,
}
