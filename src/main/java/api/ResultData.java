/*
 * Value holder for a request outcome: a status code with its body, or a bare progress value. The
 * two-argument constructor marks a finished result with progress 100, while the progress-only one
 * leaves code 0 and body null. Equality and hashing cover all three fields, and since progress
 * stays mutable, changing it changes both.
 */
package api;

import java.util.Objects;

public final class ResultData {

    public Integer progress;
    public final int statusCode;
    public final String resultData;

    public ResultData(int statusCode, String resultData) {
        this.statusCode = statusCode;
        this.resultData = resultData;
        this.progress = 100;
    }

    /** The status and body under the names the Kotlin screens read them by. */
    public int getCode() {
        return statusCode;
    }

    public String getBody() {
        return resultData;
    }

    public ResultData(Integer progress) {
        this.statusCode = 0;
        this.resultData = null;
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultData)) {
            return false;
        }
        ResultData resultData = (ResultData) obj;
        if (this.statusCode != resultData.statusCode || !Objects.equals(this.resultData, resultData.resultData) || !Objects.equals(this.progress, resultData.progress)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (statusCode*31 + bodyHash)*31 + progressHash, with null counting as
        // 0; code 200, a null body and progress 100 give 6200*31 + 100 = 192300.
        int statusHash = this.statusCode * 31;
        String body = this.resultData;
        int progressHash = 0;
        int hashCode = (statusHash + (body == null ? 0 : body.hashCode())) * 31;
        Integer progress = this.progress;
        if (progress != null) {
            progressHash = progress.hashCode();
        }
        return hashCode + progressHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ResultData(statusCode=");
        builder.append(this.statusCode);
        builder.append(", resultData=");
        builder.append(this.resultData);
        builder.append(", progress=");
        builder.append(this.progress);
        builder.append(')');
        return builder.toString();
    }
}
